/*
 * Builds a sample NPS rating question with ten options and shows it in the survey preview
 * container. It follows the same meta, block and step sequence as the other rating previews.
 * SurveyRatingView receives the current response and reports changes through the callback passed
 * in by the container.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingMeta
import com.amplitude.android.engagement.types.SurveyRatingType

@Suppress("ktlint:standard:function-naming")
internal object RatingNpsPreview {
    @Composable
    operator fun invoke() {
        val meta =
            SurveyRatingMeta(
                type = SurveyRatingType.NPS,
                lowerLabel = "Not at all likely",
                upperLabel = "Extremely likely",
                options = 10,
            )

        val block =
            SurveyRatingBlock(
                uuid = "rating-nps-preview",
                meta = meta,
            )

        val step =
            NudgeStepFactory.createModalStep(
                content = listOf(block),
            )

        SurveyViewPreviewContainer { surveyResponse, onResponseChanged ->
            SurveyRatingView(
                block = block,
                step = step,
                response = surveyResponse,
                onResponseChanged = onResponseChanged,
            )
        }
    }
}
