/*
 * Shows a free-text survey question with a hint in the survey preview container. The container's
 * response is narrowed with as? to SurveyResponseText, so any other response type reaches
 * SurveyTextView as null.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.SurveyResponseText
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.SurveyTextMeta

internal object TextPreview {
    @Composable
    operator fun invoke() {
        // Only the prompt is set on the meta.
        val block =
            SurveyTextBlock(
                uuid = "text-preview",
                meta =
                    SurveyTextMeta(
                        prompt = "Please tell us more about your experience...",
                    ),
            )

        SurveyViewPreviewContainer { response, onChanged ->
            SurveyTextView(
                block = block,
                response = response as? SurveyResponseText,
                onResponseChanged = onChanged,
            )
        }
    }
}
