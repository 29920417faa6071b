package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyResponseEmoji
import com.amplitude.android.engagement.types.SurveyResponseNumber
import com.amplitude.android.engagement.types.getEmojiValue
import com.amplitude.android.engagement.types.getNumberValue
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Composable
private fun SurveyRatingViewEmoji(
    block: SurveyRatingBlock,
    emoji: SurveyResponseEmoji?,
    onResponseChanged: (SurveyResponseEmoji) -> Unit,
) {
    // The first element of the stored pair is the chosen 1-based option value, or null when
    // nothing is chosen yet.
    val selectedValue = emoji?.getEmojiValue(block.uuid)?.first
    val emojiBtnStyle = NudgeTheme.theme.emojiButton

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NudgeTheme.theme.formControlGaps.dp),
        verticalAlignment = Alignment.Top,
    ) {
        block.meta.emojis?.forEachIndexed { index, emojiChar ->
            val value = index + 1
            val isSelected = selectedValue == value
            // The theme's width is used as the weight; without one, all options share the row equally
            val itemWidth = emojiBtnStyle.width ?: (1f / block.meta.options)
            RatingToggleButton(
                emojiChar,
                isSelected = isSelected,
                onPress = { onResponseChanged(SurveyResponseEmoji(block.uuid, value, block.meta.options, emojiChar)) },
                style = emojiBtnStyle,
                modifier = Modifier.weight(itemWidth),
            )
        }
    }
}

@Composable
private fun RatingWrappingGrid(
    step: NudgeStep,
    itemCount: Int,
    minCellWidthF: Float,
    itemContent: @Composable (Int) -> Unit,
) {
    val dims = NudgeTheme.theme
    val maxWidth = dims.maxContentWidth(step)
    val gapsF = dims.formControlGaps.dp
    // One gap is kept on each side. For example, maxWidth 320 and gaps 8 give 304; with 40-wide
    // cells, (304 + 8) / (40 + 8) = 6.5, so 6 columns fit.
    val gridMaxWidthF = maxWidth - (dims.formControlGaps * 2)

    // As many columns as fit into the grid width, at least one and no more than there are items
    val cellsPerRow =
        kotlin.math.min(
            itemCount,
            kotlin.math.max(
                1,
                ((gridMaxWidthF + dims.formControlGaps) / (minCellWidthF + dims.formControlGaps)).toInt(),
            ),
        )

    val gridCells = GridCells.Fixed(cellsPerRow)
    val gridSize = gridMaxWidthF
    val gridModifier =
        Modifier
            .width(gridSize.dp)
            .heightIn(max = 320.dp)

    LazyVerticalGrid(
        columns = gridCells,
        modifier = gridModifier,
        horizontalArrangement = Arrangement.spacedBy(gapsF),
        verticalArrangement = Arrangement.spacedBy(gapsF),
    ) {
        items(itemCount) { index ->
            itemContent(index)
        }
    }
}

@Composable
private fun SurveyRatingViewStars(
    block: SurveyRatingBlock,
    step: NudgeStep,
    number: SurveyResponseNumber?,
    onResponseChanged: (SurveyResponseNumber) -> Unit,
) {
    val selectedValue = number?.getNumberValue(block.uuid)
    val starBtnStyle = NudgeTheme.theme.starButton
    // The minimum cell width is the icon size plus padding on both sides, so a star is never
    // squeezed below its content.
    val buttonSize = starBtnStyle.padding * 2 + NudgeTheme.theme.fontSizeBase

    RatingWrappingGrid(step, block.meta.options, buttonSize) { index ->
        val value = index + 1
        // Stars light cumulatively: with 3 selected, stars 1 to 3 show as selected, unlike emoji
        // options where only the exact value matches.
        val isSelected = selectedValue != null && value <= selectedValue
        StarRatingToggleButton(
            isSelected = isSelected,
            onPress = { onResponseChanged(SurveyResponseNumber(block.uuid, value, block.meta.options, null)) },
            style = starBtnStyle,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
