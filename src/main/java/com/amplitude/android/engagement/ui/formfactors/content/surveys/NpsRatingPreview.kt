/*
 * Previews a net promoter score rating. A SurveyRatingBlock of type NPS is wrapped in a modal step
 * by NudgeStepFactory, and the block and step go together to SurveyRatingView inside
 * SurveyViewPreviewContainer.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingMeta
import com.amplitude.android.engagement.types.SurveyRatingType

@Preview(name = "NPS Rating", showBackground = true)
@Composable
internal fun NpsRatingPreview() {
    // NPS type with options = 10, a longer scale than the 5-step star and emoji previews.
    val block = SurveyRatingBlock(
        uuid = "rating-nps-preview",
        meta = SurveyRatingMeta(
            type = SurveyRatingType.NPS,
            lowerLabel = "Not at all likely",
            upperLabel = "Extremely likely",
            options = 10
        )
    )
    // SurveyRatingView takes the enclosing step as well as the block. Here the step's content
    // holds only this one block.
    val step = NudgeStepFactory.createModalStep(content = listOf(block))

    // The response and its change callback come from the container and are passed through to the
    // rating view as they are.
    SurveyViewPreviewContainer { response, onResponseChanged ->
        SurveyRatingView(
            block = block,
            step = step,
            response = response,
            onResponseChanged = onResponseChanged
        )
    }
}
