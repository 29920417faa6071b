package com.amplitude.android.engagement.ui

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.AmplitudeEngagementImpl

/**
 * The engagement that shows the nudge. Typed as the implementation because the views call its
 * internal members (execNudgeAction, determineAction, updateSurveyResponse, ...).
 */
val LocalEngagement: ProvidableCompositionLocal<AmplitudeEngagementImpl> =
    staticCompositionLocalOf { error("LocalEngagement is provided by NudgeViewManager") }

val LocalNudgeViewManager: ProvidableCompositionLocal<NudgeViewManager> =
    staticCompositionLocalOf { error("LocalNudgeViewManager is provided by NudgeViewManager") }

/**
 * Lets text blocks get the keyboard back after the nudge is mounted again: a block reports focus
 * through onTextInputFocusGained, and a restoreTrigger above 0 asks the block named by
 * focusedTextBlockId to take focus, after which it calls clearRestoreTrigger.
 */
class KeyboardRestoreHost(
    val onTextInputFocusGained: (String) -> Unit,
    val restoreTrigger: MutableState<Int>,
    val focusedTextBlockId: MutableState<String?>,
    val clearRestoreTrigger: () -> Unit,
)

/**
 * Outside a NudgeViewManager the host does nothing and never asks for a restore.
 */
val LocalKeyboardRestoreHost: ProvidableCompositionLocal<KeyboardRestoreHost> =
    staticCompositionLocalOf { KeyboardRestoreHost({}, mutableStateOf(0), mutableStateOf(null), {}) }

/**
 * Appends the modifiers built by block only when condition holds. Inline, so the block may read
 * the composition (the theme) where the caller can.
 */
inline fun Modifier.conditional(condition: Boolean, block: Modifier.() -> Modifier): Modifier =
    if (condition) then(block(Modifier)) else this

/**
 * The decor view, so the nudge sits above the content view whose accessibility the mask changes.
 */
internal fun findRootViewForActivity(activity: Activity): ViewGroup = activity.window.decorView as ViewGroup
