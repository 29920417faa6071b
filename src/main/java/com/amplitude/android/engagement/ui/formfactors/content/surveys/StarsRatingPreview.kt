/*
 * Previews a five-star survey rating. The STARS block is placed in a modal step built by
 * NudgeStepFactory. The block, the step and the container's response and callback are all handed
 * to SurveyRatingView.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingMeta
import com.amplitude.android.engagement.types.SurveyRatingType

@Preview(name = "Stars Rating", showBackground = true)
@Composable
internal fun StarsRatingPreview() {
    // STARS type with options = 5 and no emojis list; lowerLabel and upperLabel supply the end labels.
    val block = SurveyRatingBlock(
        uuid = "rating-stars-preview",
        meta = SurveyRatingMeta(
            type = SurveyRatingType.STARS,
            lowerLabel = "Poor",
            upperLabel = "Excellent",
            options = 5
        )
    )
    // The step's content list holds just this block, and the step is passed to the view alongside
    // that same block.
    val step = NudgeStepFactory.createModalStep(content = listOf(block))

    // SurveyViewPreviewContainer supplies response and onResponseChanged, and the view receives
    // both unchanged.
    SurveyViewPreviewContainer { response, onResponseChanged ->
        SurveyRatingView(
            block = block,
            step = step,
            response = response,
            onResponseChanged = onResponseChanged
        )
    }
}
