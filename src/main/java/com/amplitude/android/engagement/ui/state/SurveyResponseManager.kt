package com.amplitude.android.engagement.ui.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import com.amplitude.android.engagement.types.SurveyResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull

/**
 * Holds the answer of the step on screen. The survey blocks write surveyState; responseEvents
 * gives the values written after collection starts (the current one is dropped), so seeding the
 * state again with the same answer neither re-sends it nor advances the step.
 */
class SurveyResponseManager(initial: SurveyResponse?) {
    val surveyState: MutableState<SurveyResponse?> = mutableStateOf(initial)

    val responseEvents: Flow<SurveyResponse>
        get() = snapshotFlow { surveyState.value }.drop(1).filterNotNull()
}

/**
 * The manager of the enclosing SurveyResponseState; outside one (previews), an empty manager.
 */
@Suppress("ClassName")
internal object localSurveyResponse {
    val current: SurveyResponseManager
        @Composable
        @ReadOnlyComposable
        get() = LocalSurveyResponse.current ?: SurveyResponseManager(null)
}
