/*
 * Fills an open dropdown menu with one item per displayed option. Each item pairs the option's
 * text renderer with a click handler. All handlers share the same expanded and showOtherTextField
 * states and the same response callback. The number paired with each option travels unchanged into
 * the reported response as its selected index.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyResponseSelect

@Suppress("CompileTimeConstant", "ktlint:standard:function-naming")
internal class DropdownOptionItems(
    private val displayedOptions: List<Pair<Int, SurveyListOption>>,
    private val surveyResponse: SurveyResponseSelect?,
    private val block: SurveyListBlock,
    private val onResponseChanged: (SurveyResponseSelect) -> Unit,
    private val expanded: MutableState<Boolean>,
    private val showOtherTextField: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // New handler objects are built on every composition. Each captures the current
        // surveyResponse, so an other option can carry over its stored text.
        displayedOptions.forEach { (originalIndex, option) ->
            DropdownMenuItem(
                text = DropdownOptionText(option),
                onClick =
                    DropdownOptionClick(
                        option = option,
                        surveyResponse = surveyResponse,
                        block = block,
                        onResponseChanged = onResponseChanged,
                        originalIndex = originalIndex,
                        expanded = expanded,
                        showOtherTextField = showOtherTextField,
                    ),
            )
        }
    }
}
