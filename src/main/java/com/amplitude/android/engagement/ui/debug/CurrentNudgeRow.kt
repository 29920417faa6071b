/*
 * Shows the current nudge title as a clickable row with a top divider. Tapping it sets
 * showNudgeList to true, and this row never sets it back to false.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class CurrentNudgeRow(
    private val showNudgeList: MutableState<Boolean>,
    private val currentNudgeTitle: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SelectableRow(
            text = currentNudgeTitle,
            modifier = Modifier.clickable { showNudgeList.value = true },
            topDivider = true,
        )
    }
}
