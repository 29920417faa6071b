package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyResponseMultiSelect
import com.amplitude.android.engagement.types.getMultiSelectValues
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Composable
internal fun SurveyListViewMultiSelect(
    block: SurveyListBlock,
    displayedOptions: List<Pair<Int, SurveyListOption>>,
    surveyResponse: SurveyResponseMultiSelect?,
    onResponseChanged: (SurveyResponseMultiSelect) -> Unit,
) {
    // With no prior response, both lists start empty, so the first toggle builds a response from
    // scratch.
    val values = surveyResponse?.getMultiSelectValues(block.uuid)
    val selectedIndices = values?.indexList ?: emptyList()
    val selectedTexts = values?.textList ?: emptyList()
    Column(
        verticalArrangement = Arrangement.spacedBy(NudgeTheme.theme.gaps.dp),
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        // Selection is keyed by each option's original index, not its position in this list, so
        // options that are reordered or filtered out still match the stored response.
        displayedOptions.forEach { (originalIndex, option) ->
            Checkbox(
                selected = selectedIndices.contains(originalIndex),
                text = option.label,
                inputType = "multiple",
                appearance = NudgeTheme.theme.checkbox,
                onToggle = { checked ->
                    val newIndices = if (checked) {
                        // Appending keeps both lists in the order the options were checked.
                        selectedIndices + originalIndex
                    } else {
                        selectedIndices - originalIndex
                    }
                    val newTexts = if (checked) {
                        selectedTexts + option.label
                    } else {
                        // List minus removes only the first element equal to the label, so if two
                        // options share a label, the earlier entry is removed.
                        selectedTexts - option.label
                    }
                    onResponseChanged(
                        SurveyResponseMultiSelect(
                            uuid = block.uuid,
                            indexList = newIndices,
                            textList = newTexts,
                        ),
                    )
                },
            )

            // A selected "other" option shows a free-text field below its checkbox
            val showOther = option.isOther && selectedIndices.contains(originalIndex)
            if (showOther) {
                Box(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), contentAlignment = Alignment.TopStart) {
                    // Text edits resend the current selection lists and replace only otherText.
                    // The toggle callback builds its response without passing otherText.
                    OtherTextField(
                        otherText = values?.otherText,
                        placeholder = option.otherPlaceholder,
                        onTextChanged = { newOtherText ->
                            onResponseChanged(
                                SurveyResponseMultiSelect(
                                    uuid = block.uuid,
                                    indexList = selectedIndices,
                                    textList = selectedTexts,
                                    otherText = newOtherText,
                                ),
                            )
                        },
                    )
                }
            }
        }
    }
}
