/*
 * Renders a design-time preview of the short-text survey block, writing each response back into
 * the preview container's state.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun SurveyTextShortViewPreview() {
    MaterialTheme {
        // The cast throws unless the container's state currently holds a SurveyBlock.TextShort.
        SurveyViewPreviewContainer { state ->
            TextShortSurveyBlock(state.value as SurveyBlock.TextShort) { response ->
                state.value = response
            }
        }
    }
}
