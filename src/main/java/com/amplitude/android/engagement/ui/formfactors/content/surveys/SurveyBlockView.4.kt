package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.types.getSelectValue
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Renders a list block as a dropdown. Each pair in displayedOptions holds an option's index and
 * the option itself, listed in display order, so the index need not match the position in the
 * list.
 */
@Composable
private fun SurveyListViewDropdown(
    block: SurveyListBlock,
    displayedOptions: List<Pair<Int, SurveyListOption>>,
    surveyResponse: SurveyResponseSelect?,
    onResponseChanged: (SurveyResponseSelect) -> Unit,
) {
    // This is the stored option index, not a position in displayedOptions, so it is matched
    // against each pair's first value. It is null when there is no response for this block.
    val selectedIndex = surveyResponse?.getSelectValue(block.uuid)?.index

    // Get the selected option from the correct position by finding the pair with matching index
    val selectedOption = displayedOptions.find { it.first == selectedIndex }?.second
    val showDropdown = remember { mutableStateOf(false) }

    // Track if "other" is selected
    val isOtherSelected = remember(selectedOption) {
        // Keyed on selectedOption, so a response change that picks a different option resets the
        // flag from that option. A menu click also sets it directly.
        mutableStateOf(selectedOption?.isOther() == true)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        ExposedDropdownMenuBox(
            expanded = showDropdown.value,
            onExpandedChange = { showDropdown.value = it },
        ) {
            // The field is disabled and read-only, so it never takes typed input. Opening the menu
            // goes through the box via menuAnchor.
            OutlinedTextField(
                modifier = Modifier
                    .conditional(NudgeTheme.theme.select.shadow != CSSShadow.none) {
                        shadow(
                            elevation = 2.dp,
                            shape = RoundedCornerShape(NudgeTheme.theme.select.cornerRadius),
                        )
                    }
                    .fillMaxWidth()
                    .menuAnchor(),
                enabled = false,
                readOnly = true,
                value = selectedOption?.label ?: "",
                onValueChange = { },
                placeholder = { Text(text = "Select an option") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = showDropdown.value)
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = NudgeTheme.theme.select.contentColor,
                    unfocusedTextColor = NudgeTheme.theme.select.contentColor,
                    disabledTextColor = NudgeTheme.theme.contentDisabledColor,

                    focusedContainerColor = NudgeTheme.theme.select.backgroundColor,
                    unfocusedContainerColor = NudgeTheme.theme.select.backgroundColor,
                    disabledContainerColor = NudgeTheme.theme.backgroundDisabledColor,

                    focusedBorderColor = NudgeTheme.theme.select.borderColor,
                    unfocusedBorderColor = NudgeTheme.theme.select.borderColor,
                    disabledBorderColor = NudgeTheme.theme.borderDisabledColor,

                    focusedPlaceholderColor = NudgeTheme.theme.select.placeholderColor ?: NudgeTheme.theme.contentSecondaryColor,
                    unfocusedPlaceholderColor = NudgeTheme.theme.select.placeholderColor ?: NudgeTheme.theme.contentSecondaryColor,
                    disabledPlaceholderColor = NudgeTheme.theme.contentDisabledColor,
                ),
                shape = RoundedCornerShape(NudgeTheme.theme.select.cornerRadius),
            )
            ExposedDropdownMenu(
                expanded = showDropdown.value,
                onDismissRequest = { showDropdown.value = false },
            ) {
                // The response records the pair's own index, so reordering the displayed options
                // does not change what is stored.
                displayedOptions.forEach { (index, option) ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = option.label,
                            )
                        },
                        onClick = {
                            val newResponse = SurveyResponseSelect(
                                block.uuid,
                                index,
                                option.label,
                                if (option.isOther()) {
                                    // Picking "other" keeps any text already typed for this block,
                                    // or uses "" if there is none. Any other option sends null,
                                    // which drops that text.
                                    surveyResponse?.getSelectValue(block.uuid)?.otherText ?: ""
                                } else {
                                    null
                                },
                            )
                            onResponseChanged(newResponse)
                            isOtherSelected.value = option.isOther()
                            showDropdown.value = false
                        },
                        contentPadding = PaddingValues(
                            horizontal = 16.dp,
                            vertical = 8.dp,
                        ),
                    )
                }
            }
        }

        // The free-text field shows only while the "other" option is selected.
        if (isOtherSelected.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                OtherTextField(
                    surveyResponse?.getSelectValue(block.uuid)?.otherText,
                    selectedOption?.otherPlaceholder,
                    { text ->
                        // Without a selected option, the "other" answer is indexed after the displayed options
                        val optionIndex = selectedIndex ?: displayedOptions.size
                        // Every text change sends a full response. The label falls back to "" when
                        // no option is selected.
                        onResponseChanged(
                            SurveyResponseSelect(
                                block.uuid,
                                optionIndex,
                                selectedOption?.label ?: "",
                                text,
                            ),
                        )
                    },
                )
            }
        }
    }
}
