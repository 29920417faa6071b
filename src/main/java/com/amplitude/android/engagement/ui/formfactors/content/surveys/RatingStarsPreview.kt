/*
 * Builds a sample five-star rating question, labelled from "Poor" to "Excellent", and shows it in
 * the survey preview container. SurveyRatingView receives the block, the step and the response and
 * callback that the container supplies.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingMeta
import com.amplitude.android.engagement.types.SurveyRatingType

internal object RatingStarsPreview {
    @Composable
    operator fun invoke() {
        // Unlike the emoji preview, no emoji list is given; the STARS type with five options is
        // enough here.
        val meta =
            SurveyRatingMeta(
                type = SurveyRatingType.STARS,
                lowerLabel = "Poor",
                upperLabel = "Excellent",
                options = 5,
            )

        val block =
            SurveyRatingBlock(
                uuid = "rating-stars-preview",
                meta = meta,
            )

        // SurveyRatingView takes the step as well as the block, so a step is built even though it
        // holds only this one block.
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
