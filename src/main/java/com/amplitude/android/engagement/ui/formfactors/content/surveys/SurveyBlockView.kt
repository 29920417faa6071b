package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingType
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.SurveyResponseEmoji
import com.amplitude.android.engagement.types.SurveyResponseNumber
import com.amplitude.android.engagement.types.SurveyResponseText
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.SurveyTextShortBlock
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Composable
fun SurveyBlockView(
    block: ContentBlock,
    step: NudgeStep,
    response: SurveyResponse?,
    onResponseChanged: (response: SurveyResponse) -> Unit,
) {
    // Any other block type renders nothing. Text blocks get the response via a safe cast, so a
    // response of another kind arrives as null and shows as unanswered.
    when (block) {
        is SurveyRatingBlock -> SurveyRatingView(block,step,response,onResponseChanged)
        is SurveyListBlock -> SurveyListView(block,response,onResponseChanged)
        is SurveyTextBlock -> SurveyTextView(block,response as? SurveyResponseText,onResponseChanged)
        is SurveyTextShortBlock -> SurveyTextShortView(block,response as? SurveyResponseText,onResponseChanged)
    }
}

@Composable
internal fun SurveyRatingView(block: SurveyRatingBlock, step: NudgeStep, response: SurveyResponse?, onResponseChanged: (response: SurveyResponse) -> Unit) {

    // This button style is used here only for the label font weight. NPS and any other rating type
    // share the number button style.
    val emojiButton = when (block.meta.type) {
        SurveyRatingType.EMOJIS -> NudgeTheme.theme.emojiButton
        SurveyRatingType.STARS -> NudgeTheme.theme.starButton
        SurveyRatingType.NPS -> NudgeTheme.theme.numberButton
        else -> NudgeTheme.theme.numberButton
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(NudgeTheme.theme.backgroundPrimaryColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(NudgeTheme.theme.gaps.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // A mismatched response type is cast to null and shows as no selection. The number
            // scale takes the raw response, with a flag marking NPS.
            when (block.meta.type) {
                SurveyRatingType.EMOJIS -> SurveyRatingViewEmoji(block, response as? SurveyResponseEmoji, onResponseChanged)
                SurveyRatingType.STARS -> SurveyRatingViewStars(block, step, response as? SurveyResponseNumber, onResponseChanged)
                else -> SurveyRatingViewNumberScale(block, step, block.meta.type == SurveyRatingType.NPS, response, onResponseChanged)
            }
        }

        val hasLowerLabel = block.meta.lowerLabel.isNotEmpty()
        val hasUpperLabel = block.meta.upperLabel.isNotEmpty()
        
        // The label row is skipped only when both labels are empty. If just one is set, the empty
        // Text still takes its slot, so SpaceBetween keeps the other label at its own edge.
        if (hasLowerLabel || hasUpperLabel) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = NudgeTheme.theme.gaps.dp)
                    .padding(top = 8.dp), // Add some space between content and labels
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The lower label sits at the start edge and the upper label at the end.
                Text(
                    text = block.meta.lowerLabel,
                    color = NudgeTheme.theme.contentSecondaryColor,
                    style = NudgeTheme.theme.contentSmallFont(emojiButton.fontWeight)
                )
                Text(
                    text = block.meta.upperLabel,
                    color = NudgeTheme.theme.contentSecondaryColor,
                    style = NudgeTheme.theme.contentSmallFont(emojiButton.fontWeight)
                )
            }
        }
    }
}
