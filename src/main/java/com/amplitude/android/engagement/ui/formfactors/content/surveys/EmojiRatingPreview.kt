package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingMeta
import com.amplitude.android.engagement.types.SurveyRatingType

@Preview(name = "Emoji Rating", showBackground = true)
@Composable
internal fun EmojiRatingPreview() {
    // EMOJIS rating with options = 5; the emojis list has exactly five entries, the same count as
    // options. The lowerLabel and upperLabel strings are the labels at either end.
    val block = SurveyRatingBlock(
        uuid = "rating-emoji-preview",
        meta = SurveyRatingMeta(
            type = SurveyRatingType.EMOJIS,
            lowerLabel = "Very Dissatisfied",
            upperLabel = "Very Satisfied",
            options = 5,
            emojis = listOf("\uD83D\uDE21", "\uD83D\uDE15", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE0A")
        )
    )
    // SurveyRatingView also takes the step, so a modal step holding only this block is built for
    // it.
    val step = NudgeStepFactory.createModalStep(content = listOf(block))

    SurveyViewPreviewContainer { response, onResponseChanged ->
        SurveyRatingView(
            block = block,
            step = step,
            response = response,
            onResponseChanged = onResponseChanged
        )
    }
}
