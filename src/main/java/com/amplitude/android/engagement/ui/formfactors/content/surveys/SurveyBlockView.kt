/*
 * Renders the survey content blocks of a nudge step as Compose UI. SurveyBlockView dispatches a
 * block by its runtime type to a rating, list, long-text or short-text view. Each view reads its
 * current answer from the passed SurveyResponse by the block's uuid and reports every change as a
 * freshly built response through onResponseChanged, so the caller owns the answer. Rating views
 * lay out their buttons through one shared wrapping grid sized from the theme and the step. Both
 * text views report focus to LocalKeyboardRestoreHost and, when the host raises its restore
 * trigger for their uuid, take focus back, show the keyboard and then clear the trigger.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingType
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.SurveyResponseEmoji
import com.amplitude.android.engagement.types.SurveyResponseMultiSelect
import com.amplitude.android.engagement.types.SurveyResponseNPS
import com.amplitude.android.engagement.types.SurveyResponseNumber
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.types.SurveyResponseText
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.SurveyTextShortBlock
import com.amplitude.android.engagement.types.getEmojiValue
import com.amplitude.android.engagement.types.getMultiSelectValues
import com.amplitude.android.engagement.types.getNPSValue
import com.amplitude.android.engagement.types.getNumberValue
import com.amplitude.android.engagement.types.getSelectValue
import com.amplitude.android.engagement.types.getTextValue
import com.amplitude.android.engagement.ui.LocalKeyboardRestoreHost
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min

/**
 * Chooses a view from the block's runtime type; any other block type renders nothing. Text views
 * get the response narrowed with as?, so a response of another type reaches them as null and shows
 * as empty text. Rating and list views receive it unnarrowed and narrow it themselves per
 * sub-view.
 */
@Composable
fun SurveyBlockView(
    block: ContentBlock,
    step: NudgeStep,
    response: SurveyResponse?,
    onResponseChanged: (response: SurveyResponse?) -> Unit,
) {
    when (block) {
        is SurveyRatingBlock -> SurveyRatingView(block,step,response,onResponseChanged)
        is SurveyListBlock -> SurveyListView(block,response,onResponseChanged)
        is SurveyTextBlock -> SurveyTextView(block,response as? SurveyResponseText,onResponseChanged)
        is SurveyTextShortBlock -> SurveyTextShortView(block,response as? SurveyResponseText,onResponseChanged)
        else -> {}
    }
}

/**
 * Stacks the rating control and an optional label row in a full-width column on the primary
 * background. The control is picked from meta.type: EMOJIS, STARS, or a number scale for every
 * other type, with NPS flagged so the scale starts at 0.
 */
@Composable
internal fun SurveyRatingView(block: SurveyRatingBlock, step: NudgeStep, response: SurveyResponse?, onResponseChanged: (response: SurveyResponse) -> Unit) {

    // Used here only for the font weight of the lower and upper labels below; NPS and every
    // unlisted type share the number button style.
    val ratingButton = when (block.meta.type) {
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

            // Each branch narrows the response to the type it reads, so a response of the wrong
            // kind shows as no selection. The number scale takes the raw response because it reads
            // either an NPS or a number value depending on the flag.
            when (block.meta.type) {
                SurveyRatingType.EMOJIS -> SurveyRatingViewEmoji(block, response as? SurveyResponseEmoji, onResponseChanged)
                SurveyRatingType.STARS -> SurveyRatingViewStars(block, step, response as? SurveyResponseNumber, onResponseChanged)
                else -> SurveyRatingViewNumberScale(block, step, block.meta.type == SurveyRatingType.NPS, response, onResponseChanged)
            }
        }

        val hasLowerLabel = block.meta.lowerLabel.isNotEmpty()
        val hasUpperLabel = block.meta.upperLabel.isNotEmpty()
        
        // Both Text items are emitted even when one label is empty, so SpaceBetween still keeps
        // the lower label at the start and the upper label at the end.
        if (hasLowerLabel || hasUpperLabel) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = NudgeTheme.theme.gaps.dp)
                    .padding(top = 8.dp), // Add some space between content and labels
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = block.meta.lowerLabel,
                    color = NudgeTheme.theme.contentSecondaryColor,
                    style = NudgeTheme.theme.contentSmallFont(ratingButton.fontWeight)
                )
                Text(
                    text = block.meta.upperLabel,
                    color = NudgeTheme.theme.contentSecondaryColor,
                    style = NudgeTheme.theme.contentSmallFont(ratingButton.fontWeight)
                )
            }
        }
    }
}

/**
 * Draws one toggle button per entry in meta.emojis, numbering them from 1. A click reports a
 * SurveyResponseEmoji carrying the 1-based value, meta.options as the maximum and the emoji
 * character itself, and the button whose value matches the stored one shows as selected.
 */
@Composable
private fun SurveyRatingViewEmoji(
    block: SurveyRatingBlock,
    emoji: SurveyResponseEmoji?,
    onResponseChanged: (SurveyResponseEmoji) -> Unit,
) {
    // Only the first component of the stored emoji value is compared, against the 1-based
    // position; a null response leaves every button unselected.
    val selectedValue = emoji?.getEmojiValue(block.uuid)?.first
    val emojiBtnStyle = NudgeTheme.theme.emojiButton

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(NudgeTheme.theme.formControlGaps.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null emoji list renders an empty row.
        block.meta.emojis?.forEachIndexed { index, emojiChar ->
            val value = index + 1
            val isSelected = selectedValue == value
            // The theme's width is used as the weight; without one, all options share the row equally
            val itemWidth = emojiBtnStyle.width ?: (1f / block.meta.options)
            // Weights are relative, so with no theme width and meta.options of 5, each button gets
            // 0.2 and the row splits into fifths. The divisor is meta.options, not the number of
            // emojis in the list.
            RatingToggleButton(
                emojiChar,
                selected = isSelected,
                onClick = { onResponseChanged(SurveyResponseEmoji(block.uuid, value, block.meta.options, emojiChar)) },
                theme = emojiBtnStyle,
                modifier = Modifier.weight(itemWidth),
            )
        }
    }
}

/**
 * Lays out rating buttons in a lazy grid with a fixed column count. The grid is as wide as the
 * step's maximum content width minus two form-control gaps. Its height is capped at 320dp, beyond
 * which rows scroll inside it. Each cell calls itemContent with its 0-based index.
 */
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
    // Kept as a plain number so the column arithmetic below can mix it with the gap and cell
    // sizes; it becomes dp only in the width modifier.
    val gridMaxWidthF = maxWidth - (dims.formControlGaps * 2)

    // As many columns as fit into the grid width, at least one and no more than there are items
    val cellsPerRow =
        min(
            itemCount,
            max(
                1,
                ((gridMaxWidthF + dims.formControlGaps) / (minCellWidthF + dims.formControlGaps)).toInt(),
            ),
        )

    // n cells with n−1 gaps fit when n·cell + (n−1)·gap ≤ width, which is n·(cell + gap) ≤ width +
    // gap. For example, with width 300, gap 8 and cell 40, 308 / 48 gives 6 columns, and a 5-item
    // scale is then cut to 5 columns by the min.
    val gridCells = GridCells.Fixed(cellsPerRow)
    val gridModifier =
        Modifier
            .width(gridMaxWidthF.dp)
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

/**
 * Stars fill cumulatively: every star up to and including the chosen value shows as selected. A
 * click reports a SurveyResponseNumber with the star's 1-based value and meta.options as the
 * maximum.
 */
@Composable
private fun SurveyRatingViewStars(
    block: SurveyRatingBlock,
    step: NudgeStep,
    number: SurveyResponseNumber?,
    onResponseChanged: (SurveyResponseNumber) -> Unit,
) {
    val selectedValue = number?.getNumberValue(block.uuid)
    val starBtnStyle = NudgeTheme.theme.starButton
    // The minimum cell width is the icon's font size plus padding on both sides; padding 8 and
    // fontSizeBase 16 give 32.
    val buttonSize = starBtnStyle.padding * 2 + NudgeTheme.theme.fontSizeBase

    RatingWrappingGrid(step, block.meta.options, buttonSize) { index ->
        val value = index + 1
        // With a stored value of 3, stars 1, 2 and 3 are selected and the rest are not; with no
        // stored value, none are selected.
        val isSelected = selectedValue != null && value <= selectedValue
        StarRatingToggleButton(
            selected = isSelected,
            onClick = { onResponseChanged(SurveyResponseNumber(block.uuid, value, block.meta.options, null)) },
            theme = starBtnStyle,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Shows one button per value from startValue to options inclusive, with single selection by
 * equality. With startValue 0 and options 10 that is 11 buttons, 0 to 10; with startValue 1 and
 * options 5 it is 5 buttons, 1 to 5.
 */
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
    // The estimated button height, a line of 1.5× the base font plus vertical padding, serves as
    // the minimum cell width, so cells are at least about as wide as they are tall; fontSizeBase
    // 16 and padding 8 give 40.
    val itemHeight = theme.fontSizeBase * 1.5f + numberBtn.padding * 2
    
    RatingWrappingGrid(
        step = step,
        itemCount = options - startValue + 1,
        minCellWidthF = itemHeight,
    ) { index ->
        val value = startValue + index
        val isSelected = rating == value
        RatingToggleButton(
            text = value.toString(),
            selected = isSelected,
            onClick = remember(onSelect, value) { { onSelect(value) } },
            theme = numberBtn,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Bridges the generic number grid to the response model. It reads the stored value as an NPS or a
 * plain number depending on isNPS, and on selection builds the matching response type, always with
 * meta.options as max.
 */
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

/**
 * One row of a list block; the "other" row takes free text, hinted by placeholderLabel.
 */
internal data class SurveyListOption(val label: String, val isOther: Boolean, val placeholderLabel: String?) {
    /**
     * Returns placeholderLabel unchanged; the list views read the "other" hint through this name.
     */
    val otherPlaceholder: String?
        get() = placeholderLabel
}

/**
 * Builds the displayed option list once per block and dispatches to a dropdown, multi-select or
 * single-select view. A dropdown displayType wins over listType, so a multiple list shown as a
 * dropdown still uses single selection. Responses are narrowed with as?, so a response of the
 * other kind shows as no selection.
 */
@Composable
internal fun SurveyListView(
    block: SurveyListBlock,
    response: SurveyResponse?,
    onResponseChanged: (SurveyResponse?) -> Unit,
) {
    // Remembered by uuid so a shuffled order stays stable across recompositions; the list is
    // rebuilt only when the uuid changes, not when other meta fields change.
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

            // The "other" row is appended last, and its index is the count of regular options.
            // With 4 options it gets index 4 whether or not the regular rows were shuffled. It is
            // added only when enabled is exactly true, so null counts as off.
            m.otherOption?.let {
                if (it.enabled == true) {
                    // A null or blank label falls back to "Other".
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
        // The branches are checked in order, so displayType is tested before listType.
        when {
            block.meta.displayType == "dropdown" ->
                SurveyListViewDropdown(
                    block = block,
                    displayedOptions = list,
                    surveyResponse = response as? SurveyResponseSelect,
                    onResponseChanged = onResponseChanged,
                )

            block.meta.listType == "multiple" ->
                SurveyListViewMultiSelect(
                    block = block,
                    displayedOptions = list,
                    surveyResponse = response as? SurveyResponseMultiSelect,
                    onResponseChanged = onResponseChanged,
                )

            else ->
                SurveyListViewSelect(
                    block = block,
                    list = list,
                    select = response as? SurveyResponseSelect,
                    onResponseChanged = onResponseChanged,
                )
        }
    }
}

/**
 * Single selection through an exposed dropdown whose anchor field only displays the chosen label.
 * The selection is stored by the option's original index and looked up again among the pairs, so a
 * shuffled display order still maps back to the same option. When the "other" row is chosen, a
 * free-text field appears below and its edits are reported as the same selection with new
 * otherText.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SurveyListViewDropdown(
    block: SurveyListBlock,
    displayedOptions: List<Pair<Int, SurveyListOption>>,
    surveyResponse: SurveyResponseSelect?,
    onResponseChanged: (SurveyResponseSelect) -> Unit,
) {
    // Null when there is no response or no select value for this block, which leaves the
    // placeholder showing.
    val selectedIndex = surveyResponse?.getSelectValue(block.uuid)?.index

    // Get the selected option from the correct position by finding the pair with matching index
    val selectedOption = displayedOptions.find { it.first == selectedIndex }?.second
    // Expansion is local UI state only and is never part of the reported response.
    val showDropdown = remember { mutableStateOf(false) }

    // Track if "other" is selected
    val isOtherSelected = remember(selectedOption) {
        // Rekeyed on the selected option, so a new response that selects a different option resets
        // this flag. The menu click also sets it directly, so the field shows without waiting for
        // the response to come back.
        mutableStateOf(selectedOption?.isOther == true)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        ExposedDropdownMenuBox(
            expanded = showDropdown.value,
            onExpandedChange = { showDropdown.value = it },
        ) {
            // The field is disabled and read-only, so typing is impossible and the box opens the
            // menu through onExpandedChange. While enabled is false, Material draws it with the
            // disabled colors listed below.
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
                // Each item reports its original index, not its displayed position. Choosing
                // "other" carries over any other text already stored, or "" when there is none. A
                // regular option sends null other text.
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
                                if (option.isOther) {
                                    surveyResponse?.getSelectValue(block.uuid)?.otherText ?: ""
                                } else {
                                    null
                                },
                            )
                            onResponseChanged(newResponse)
                            isOtherSelected.value = option.isOther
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

        // Driven by the local flag rather than by selectedOption, so the field appears right after
        // the menu click.
        if (isOtherSelected.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Each edit resends the current index and label together with the new text, so the
                // selection stays as it is while the text changes.
                OtherTextField(
                    surveyResponse?.getSelectValue(block.uuid)?.otherText,
                    selectedOption?.otherPlaceholder,
                    { text ->
                        // Without a selected option, the "other" answer is indexed after the displayed options
                        val optionIndex = selectedIndex ?: displayedOptions.size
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

/**
 * Shows every displayed option as a checkbox, checked when its original index is in the stored
 * index list. Toggling adds or removes both the index and the label, so the two lists stay
 * parallel in click order. A checked "other" option also shows a free-text field below it.
 */
@Composable
internal fun SurveyListViewMultiSelect(
    block: SurveyListBlock,
    displayedOptions: List<Pair<Int, SurveyListOption>>,
    surveyResponse: SurveyResponseMultiSelect?,
    onResponseChanged: (SurveyResponseMultiSelect) -> Unit,
) {
    // With no response or no value for this block, both lists start empty and nothing is checked.
    val values = surveyResponse?.getMultiSelectValues(block.uuid)
    val selectedIndices = values?.indexList ?: emptyList()
    val selectedTexts = values?.textList ?: emptyList()
    Column(
        verticalArrangement = Arrangement.spacedBy(NudgeTheme.theme.gaps.dp),
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        displayedOptions.forEach { (originalIndex, option) ->
            Checkbox(
                checked = selectedIndices.contains(originalIndex),
                label = option.label,
                listType = "multiple",
                theme = NudgeTheme.theme.checkbox,
                onCheckedChange = { checked ->
                    val newIndices = if (checked) {
                        // Appends at the end, so with indices [2], checking option 0 gives [2, 0];
                        // unchecking removes the first equal element.
                        selectedIndices + originalIndex
                    } else {
                        selectedIndices - originalIndex
                    }
                    val newTexts = if (checked) {
                        // Labels are matched by value, so if two options share a label, unchecking
                        // one removes the first matching label from the list.
                        selectedTexts + option.label
                    } else {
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
            // Its edits send the unchanged index and label lists together with the new other text.
            if (showOther) {
                Box(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), contentAlignment = Alignment.TopStart) {
                    OtherTextField(
                        otherText = values?.otherText,
                        placeholder = option.otherPlaceholder,
                        onValueChange = { newOtherText ->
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

/**
 * Multi-line answer field with no local copy of the text. The shown value always comes from the
 * response, so typed characters appear only once the caller feeds back the response reported in
 * onValueChange. Gaining focus reports this block's uuid to the keyboard host, and the effect
 * below uses that uuid to restore focus after the host raises its trigger.
 */
@Composable
private fun SurveyTextView(
    block: SurveyTextBlock,
    response: SurveyResponseText?,
    onResponseChanged: (SurveyResponseText) -> Unit,
) {
    val text = response?.getTextValue(block.uuid).orEmpty()

    val host = LocalKeyboardRestoreHost.current
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Restore keyboard focus if this block was previously focused and
    // the host has signalled a restore event.
    LaunchedEffect(host.restoreTrigger.value, host.focusedTextBlockId.value) {
        // The trigger must be above 0, so the host's starting value does not steal focus on first
        // composition; only the block the host recorded as focused reacts.
        val shouldRestore = host.focusedTextBlockId.value == block.uuid &&
            host.restoreTrigger.value > 0
        if (shouldRestore) {
            focusRequester.requestFocus()
            // Show the keyboard a short moment after the focus request.
            delay(100)
            keyboardController?.show()
            // Called last because the trigger is a key of this effect. If clearing changes its
            // value, Compose restarts the effect, and doing it earlier could cancel the pending
            // delay before the keyboard is shown.
            host.clearRestoreTrigger()
        }
    }

    val theme = NudgeTheme.theme
    val colors =
        OutlinedTextFieldDefaults.colors(
            focusedTextColor = theme.textarea.contentColor,
            unfocusedTextColor = theme.textarea.contentColor,
            disabledTextColor = theme.contentDisabledColor,
            focusedContainerColor = theme.textarea.backgroundColor,
            unfocusedContainerColor = theme.textarea.backgroundColor,
            disabledContainerColor = theme.backgroundDisabledColor,
            focusedBorderColor = theme.textarea.borderColor,
            unfocusedBorderColor = theme.select.borderColor,
            disabledBorderColor = theme.borderDisabledColor,
            focusedPlaceholderColor = theme.textarea.placeholderColor ?: theme.contentSecondaryColor,
            unfocusedPlaceholderColor = theme.textarea.placeholderColor ?: theme.contentSecondaryColor,
            disabledPlaceholderColor = theme.contentDisabledColor,
        )

    val shape = RoundedCornerShape(theme.textarea.cornerRadius)

    // The value and the second text field of the response both receive the raw input.
    OutlinedTextField(
        value = text,
        onValueChange = { value ->
            onResponseChanged(SurveyResponseText(block.uuid, value, value))
        },
        modifier =
            Modifier
                .conditional(theme.textarea.shadow != CSSShadow.none) {
                    this
                }.fillMaxWidth()
                .height(120.dp)
                .focusRequester(focusRequester)
                .onFocusEvent { focusState ->
                    if (focusState.isFocused) {
                        // Records this block as the focused one, so a later restore returns focus
                        // here.
                        host.onTextInputFocusGained(block.uuid)
                    }
                },
        placeholder = { Text(text = block.meta.prompt, style = NudgeTheme.theme.contentFont()) },
        maxLines = 5,
        shape = shape,
        colors = colors,
    )
}

/**
 * Single-line answer field with Done as its IME action. It keeps a local copy of the text, so
 * typing shows at once even before the caller returns a new response. It follows the same
 * focus-report and restore protocol with the keyboard host as the multi-line field.
 */
@Composable
internal fun SurveyTextShortView(
    block: SurveyTextShortBlock,
    text: SurveyResponseText?,
    onResponseChanged: (SurveyResponseText) -> Unit,
)
{
    // Seeded once from the incoming response; an absent response or value starts the field empty.
    var state by remember { mutableStateOf((text?.getTextValue(block.uuid)) ?: "") }
    val keyboardHost = LocalKeyboardRestoreHost.current

    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Resyncs the local copy whenever the caller passes a different response, so external changes
    // replace what is shown.
    LaunchedEffect(text) { state = (text?.getTextValue(block.uuid)) ?: "" }
    // Gives focus back to this field and reopens the keyboard when the host asks to restore it.
    LaunchedEffect(keyboardHost.restoreTrigger.value, keyboardHost.focusedTextBlockId.value) {
        // Same rule as the multi-line field: only the recorded block reacts, and only to a trigger
        // above 0, with the trigger cleared last after the keyboard is shown.
        if (block.uuid == keyboardHost.focusedTextBlockId.value && keyboardHost.restoreTrigger.value > 0) {
            focusRequester.requestFocus()
            delay(100)
            keyboard?.show()
            keyboardHost.clearRestoreTrigger()
        }
    }
    OutlinedTextField(
        value = state,
        modifier = Modifier
            .conditional(NudgeTheme.theme.input.shadow != CSSShadow.none) {
                shadow(
                    elevation = 2.dp,
                    shape = RoundedCornerShape(NudgeTheme.theme.input.cornerRadius),
                )
            }
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusEvent {
                if (it.isFocused) keyboardHost.onTextInputFocusGained(block.uuid)
            },
        onValueChange = {
            state = it
            onResponseChanged(SurveyResponseText(block.uuid, it, it))
        },
        placeholder = {
            Text(text = block.meta.prompt, style = NudgeTheme.theme.contentFont())
        },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = NudgeTheme.theme.input.contentColor,
            unfocusedTextColor = NudgeTheme.theme.input.contentColor,
            disabledTextColor = NudgeTheme.theme.contentDisabledColor,
            focusedBorderColor = NudgeTheme.theme.input.borderColor,
            unfocusedBorderColor = NudgeTheme.theme.select.borderColor,
            disabledBorderColor = NudgeTheme.theme.borderDisabledColor,
            focusedContainerColor = NudgeTheme.theme.input.backgroundColor,
            unfocusedContainerColor = NudgeTheme.theme.input.backgroundColor,
            disabledContainerColor = NudgeTheme.theme.backgroundDisabledColor,
            focusedPlaceholderColor = NudgeTheme.theme.input.placeholderColor
                ?: NudgeTheme.theme.contentSecondaryColor,
            unfocusedPlaceholderColor = NudgeTheme.theme.input.placeholderColor
                ?: NudgeTheme.theme.contentSecondaryColor,
            disabledPlaceholderColor = NudgeTheme.theme.contentDisabledColor,
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        singleLine = true,
        shape = RoundedCornerShape(NudgeTheme.theme.input.cornerRadius),
    )
}

/**
 * Preview harness that holds a single response in remembered state, starting as null. It hands the
 * content the current response and a setter, and prints the response's JSON below it, or "-- no
 * response --" while nothing is set. Because the state is read during composition, each call to
 * the setter recomposes the content and the printed JSON.
 */
@Composable
fun SurveyViewPreviewContainer(
    content: @Composable (SurveyResponse?, (SurveyResponse) -> Unit) -> Unit,
) {
    val previewResponseState = remember { mutableStateOf<SurveyResponse?>(null) }
    val previewResponse = previewResponseState.readPreviewResponse()
    val responseJSON = previewResponse?.toJSONString() ?: "-- no response --"
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The setter is remembered per state object, so the content gets the same lambda across
        // recompositions.
        content(
            previewResponseState.readPreviewResponse(),
            remember(previewResponseState) {
                { previewResponseState.setPreviewResponse(it) }
            },
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = responseJSON,
            style =
                MaterialTheme.typography.bodySmall.copy(
                    fontFamily = FontFamily.Monospace,
                ),
        )
    }
}

/**
 * Reads the state value, which subscribes the calling composable to later writes.
 */
private fun MutableState<SurveyResponse?>.readPreviewResponse(): SurveyResponse? = this.value

/**
 * Replaces the held response; the next composition reads the new value.
 */
private fun MutableState<SurveyResponse?>.setPreviewResponse(response: SurveyResponse) {
    this.value = response
}
