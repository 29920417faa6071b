/*
 * Draws the expand-more arrow for the survey list dropdown, tinted with the theme's select content
 * color.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.amplitude.android.engagement.ui.theme.NudgeTheme

internal class SurveyListViewDropdownIcon(private val expanded: MutableState<Boolean>) {
  @Composable
  operator fun invoke() {
    // Reading expanded.value here means the description switches between Collapse and Expand
    // whenever that shared state changes.
    Icon(
      imageVector = Icons.Filled.ExpandMore,
      contentDescription = if (expanded.value) "Collapse" else "Expand",
      tint = NudgeTheme.theme.select.contentColor,
    )
  }
}
