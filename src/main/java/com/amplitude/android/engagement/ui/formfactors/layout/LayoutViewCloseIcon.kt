/*
 * Draws the close icon tinted with the theme's tertiary icon-button content color. Being an object
 * with invoke, it is called as LayoutViewCloseIcon() without building an instance.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.amplitude.android.engagement.ui.theme.NudgeTheme

internal object LayoutViewCloseIcon {
  @Composable
  operator fun invoke() {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Close",
      tint = NudgeTheme.theme.iconButtonTertiary.contentColor,
    )
  }
}
