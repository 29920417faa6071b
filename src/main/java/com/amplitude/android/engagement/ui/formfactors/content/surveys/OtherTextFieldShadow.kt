/*
 * Turns a modifier into one carrying the theme's input shadow, drawn with a rounded shape whose
 * radius is the shared form-control corner radius.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow

@Suppress("CompileTimeConstant", "ktlint:standard:function-naming")
internal class OtherTextFieldShadow : @Composable (Modifier) -> Modifier {
    /**
     * It reads the theme during composition, so it must be invoked from a composable context, and
     * it picks up theme changes on recomposition.
     */
    @Composable
    override fun invoke(modifier: Modifier): Modifier =
        modifier.cssShadow(
            NudgeTheme.theme.input.shadow,
            shape = RoundedCornerShape(NudgeTheme.theme.formControlCornerRadius),
        )
}
