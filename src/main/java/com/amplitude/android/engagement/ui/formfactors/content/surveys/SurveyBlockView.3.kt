package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.SurveyResponseMultiSelect
import com.amplitude.android.engagement.types.SurveyResponseNPS
import com.amplitude.android.engagement.types.SurveyResponseNumber
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.types.getNPSValue
import com.amplitude.android.engagement.types.getNumberValue
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Composable
private fun SurveyRatingViewNumbers(
    step: NudgeStep,
    options: Int,
    rating: Int?,
    onSelect: (Int) -> Unit,
    startValue: Int = 1,
) {
    val theme = NudgeTheme.theme
    val numberBtn = theme.numberButton
    // Height is one text line at 1.5 times the base font size plus padding above and below. A base
    // of 16 and padding of 8 give 40.
    val itemHeight = theme.fontSizeBase * 1.5f + numberBtn.padding * 2
    
    // One button per value from startValue to options inclusive. NPS with options 10 gives 11
    // buttons (0 to 10), and a number scale with options 5 gives 5 buttons (1 to 5).
    RatingWrappingGrid(
        step = step,
        count = options - startValue + 1,
        itemHeight = itemHeight,
    ) { index ->
        val value = startValue + index
        val isSelected = rating == value
        // The click handler is remembered per onSelect and value, so a new onSelect or value
        // builds a new handler.
        RatingToggleButton(
            text = value.toString(),
            isSelected = isSelected,
            onClick = remember(onSelect, value) { { onSelect(value) } },
            toggleButton = numberBtn,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun SurveyRatingViewNumberScale(
    block: SurveyRatingBlock,
    step: NudgeStep,
    isNPS: Boolean,
    response: SurveyResponse?,
    onResponseChanged: (SurveyResponse) -> Unit,
) {
    val rating =
        if (isNPS) {
            response?.getNPSValue(block.uuid)
        } else {
            response?.getNumberValue(block.uuid)
        }
    val onSelect = { value: Int ->
        val newResponse =
            if (isNPS) {
                // max is always meta.options, the top of the scale, for both NPS and number
                // responses.
                SurveyResponseNPS(uuid = block.uuid, value = value, max = block.meta.options)
            } else {
                SurveyResponseNumber(uuid = block.uuid, value = value, max = block.meta.options)
            }
        onResponseChanged(newResponse)
    }
    SurveyRatingViewNumbers(
        step = step,
        options = block.meta.options,
        rating = rating,
        onSelect = onSelect,
        // nps starts at 0
        startValue = if (!isNPS) 1 else 0,
    )
}

@Composable
internal fun SurveyListView(
    block: SurveyListBlock,
    response: SurveyResponse?,
    onResponseChanged: (SurveyResponse) -> Unit,
) {
    val list =
        remember(block.uuid) {
            val m = block.meta

            // Each option keeps its original index, also when the order is shuffled
            @Suppress("MagicNumber")
            val list =
                m.options
                    .withIndex()
                    .let { if (m.isOrderRandom) it.shuffled() else it }
                    .map { (index, option) ->
                        index to SurveyListOption(label = option, isOther = false, placeholderLabel = null)
                    }.toMutableList()

            // This option is added after the shuffle, so it always stays last. Its index equals
            // the count of regular options. Only an explicit true enables it.
            m.otherOption?.let {
                if (it.enabled == true) {
                    val label = if (it.label.isNullOrBlank()) "Other" else it.label
                    list.add(
                        list.size to
                            SurveyListOption(
                                label = label,
                                isOther = true,
                                placeholderLabel = it.placeholderLabel,
                            ),
                    )
                }
            }

            list
        }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when {
            // Dropdown is checked first, so listType is not consulted for a dropdown. A response
            // of the wrong type is cast to null and shows no selection.
            block.meta.displayType == "dropdown" ->
                SurveyListViewDropdown(
                    block = block,
                    list = list,
                    select = response as? SurveyResponseSelect,
                    onSelect = onResponseChanged,
                )

            block.meta.listType == "multiple" ->
                SurveyListViewMultiSelect(
                    block = block,
                    list = list,
                    multiSelect = response as? SurveyResponseMultiSelect,
                    onSelect = onResponseChanged,
                )

            else ->
                SurveyListViewSelect(
                    block = block,
                    list = list,
                    select = response as? SurveyResponseSelect,
                    onSelect = onResponseChanged,
                )
        }
    }
}
