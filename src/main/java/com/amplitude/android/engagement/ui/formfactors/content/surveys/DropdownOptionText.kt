/*
 * Renders one dropdown option's label in the theme's content font. DropdownOptionItems passes an
 * instance as each menu item's text slot.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Suppress("CompileTimeConstant", "ktlint:standard:function-naming")
internal class DropdownOptionText(
    private val option: SurveyListOption,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = option.label,
            style = NudgeTheme.theme.contentFont(),
        )
    }
}
