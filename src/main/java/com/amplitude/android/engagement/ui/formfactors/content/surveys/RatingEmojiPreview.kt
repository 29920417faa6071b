/*
 * Builds a sample five-point emoji rating question and shows it in the survey preview container.
 * The meta goes into a rating block, and the block becomes the only content of a modal step. Both
 * are then handed to SurveyRatingView, together with the response and change callback that the
 * container supplies to its lambda.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingMeta
import com.amplitude.android.engagement.types.SurveyRatingType

internal object RatingEmojiPreview {
    @Composable
    operator fun invoke() {
        // The emoji list holds five entries, one for each of the five options.
        val meta =
            SurveyRatingMeta(
                type = SurveyRatingType.EMOJIS,
                lowerLabel = "Very Dissatisfied",
                upperLabel = "Very Satisfied",
                options = 5,
                emojis = listOf("😡", "😕", "😐", "🙂", "😊"),
            )

        val block =
            SurveyRatingBlock(
                uuid = "rating-emoji-preview",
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
