/*
 * Renders one dropdown menu entry per displayed survey list option, labelled in the theme's
 * content font. Clicks go to SurveyListOptionClick, which gets the option, the response, the
 * block, the callback, the option's number and the expanded and other-text states that the caller
 * also holds. The ColumnScope receiver means it must be invoked from a column-scoped content
 * lambda.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.ui.theme.NudgeTheme

internal class SurveyListDropdownItems(
  private val displayedOptions: List<Pair<Int, SurveyListOption>>,
  private val surveyResponse: SurveyResponseSelect,
  private val block: SurveyListBlock,
  private val onResponseChanged: (SurveyResponseSelect) -> Unit,
  private val expanded: MutableState<Boolean>,
  private val showOtherTextField: MutableState<Boolean>,
) {
  @Composable
  operator fun ColumnScope.invoke() {
    // The number passed to the click handler comes from each pair, not from the loop position.
    // Filtering or reordering displayedOptions therefore leaves each option's own number
    // unchanged.
    for ((idx, option) in displayedOptions) {
      DropdownMenuItem(
        text = { Text(text = option.label, style = NudgeTheme.theme.contentFont()) },
        onClick =
          SurveyListOptionClick(
            option,
            surveyResponse,
            block,
            onResponseChanged,
            idx,
            expanded,
            showOtherTextField,
          ),
      )
    }
  }
}
