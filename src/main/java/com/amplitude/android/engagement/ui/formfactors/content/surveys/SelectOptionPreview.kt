/*
 * Renders the fixed prompt "Select an option" in the theme's content font, for use as a composable
 * preview.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.ui.theme.NudgeTheme

internal object SelectOptionPreview {
    @Composable
    operator fun invoke() {
        Text(
            text = "Select an option",
            style = NudgeTheme.theme.contentFont(),
        )
    }
}
