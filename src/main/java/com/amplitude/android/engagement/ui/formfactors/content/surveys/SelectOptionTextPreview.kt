/*
 * Previews the plain "Select an option" title, drawn as a Text styled with NudgeTheme's content
 * font.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Preview(name = "Select Title", showBackground = true)
@Composable
internal fun SelectOptionTextPreview() {
    Text(
        text = "Select an option",
        style = NudgeTheme.theme.contentFont()
    )
}
