/*
 * Handles a tap on one dropdown option. It closes the menu, reports a fresh select response for
 * the block, and then shows or hides the free-text field depending on whether the tapped option is
 * the other choice.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.MutableState
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.types.getSelectValue

@Suppress("CompileTimeConstant", "ktlint:standard:function-naming")
internal class DropdownOptionClick(
    private val option: SurveyListOption,
    private val surveyResponse: SurveyResponseSelect?,
    private val block: SurveyListBlock,
    private val onResponseChanged: (SurveyResponseSelect) -> Unit,
    private val originalIndex: Int,
    private val expanded: MutableState<Boolean>,
    private val showOtherTextField: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        // Earlier typed text is kept only when an other option is picked, so choosing a regular
        // option drops it. A null response also yields null.
        val existingOtherText =
            if (option.isOther) {
                surveyResponse?.getSelectValue(block.uuid)?.otherText
            } else {
                null
            }
        // selectedIndex takes originalIndex, the number paired with this option in
        // displayedOptions, not the item's position in the menu.
        onResponseChanged(
            SurveyResponseSelect(
                blockId = block.uuid,
                selectedIndex = originalIndex,
                selectedValue = option.label,
                otherText = existingOtherText,
            ),
        )
        // This runs after the callback, so the field is toggled only once the new response has
        // been reported.
        showOtherTextField.value = option.isOther
    }
}
