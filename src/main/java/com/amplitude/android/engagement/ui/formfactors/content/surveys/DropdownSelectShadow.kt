/*
 * Turns a modifier into one carrying the select control's shadow, drawn with a rounded shape that
 * uses the select's own corner radius rather than the shared form-control radius.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow

@Suppress("CompileTimeConstant", "ktlint:standard:function-naming")
internal class DropdownSelectShadow : @Composable (Modifier) -> Modifier {
    /**
     * It reads the theme during composition, so it must run inside a composable context and
     * follows theme changes on recomposition.
     */
    @Composable
    override fun invoke(modifier: Modifier): Modifier =
        modifier.cssShadow(
            NudgeTheme.theme.select.shadow,
            shape = RoundedCornerShape(NudgeTheme.theme.select.cornerRadius),
        )
}
