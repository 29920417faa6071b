/*
 * Closes the dropdown by setting to false the expanded flag shared with the toggle icon and option
 * clicks.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.MutableState

@Suppress("ktlint:standard:function-naming")
internal class CollapseDropdownAction(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
