/*
 * Draws the dropdown's expand-more chevron, tinted with the select content color. It reads the
 * shared expanded flag, so the accessibility description reads "Collapse" while the menu is open
 * and "Expand" while it is closed.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Suppress("CompileTimeConstant", "ktlint:standard:function-naming")
internal class DropdownToggleIcon(
    private val expanded: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * Reading expanded.value during composition subscribes this icon to the state, so opening or
     * closing the menu recomposes it with the new description.
     */
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Filled.ExpandMore,
            contentDescription = if (expanded.value) "Collapse" else "Expand",
            tint = NudgeTheme.theme.select.contentColor,
        )
    }
}
