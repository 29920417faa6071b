/*
 * Shows a short single-field text question, with a hint asking for an email address, in the survey
 * preview container. It mirrors the text preview but uses SurveyTextShortBlock and
 * SurveyTextShortView. It still narrows the response to SurveyResponseText with as?, which yields
 * null for any other type.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.SurveyResponseText
import com.amplitude.android.engagement.types.SurveyTextMeta
import com.amplitude.android.engagement.types.SurveyTextShortBlock

@Suppress("ktlint:standard:function-naming")
internal object TextShortPreview {
    @Composable
    operator fun invoke() {
        val block =
            SurveyTextShortBlock(
                uuid = "text-short-preview",
                meta =
                    SurveyTextMeta(
                        prompt = "Enter your email address",
                    ),
            )

        SurveyViewPreviewContainer { response, onChanged ->
            SurveyTextShortView(
                block = block,
                response = response as? SurveyResponseText,
                onResponseChanged = onChanged,
            )
        }
    }
}
