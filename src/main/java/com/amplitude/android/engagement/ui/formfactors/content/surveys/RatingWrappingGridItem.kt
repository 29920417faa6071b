package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Wraps index -> Unit (e.g., the rating grid items) into the trailing lambda shape that
// LazyGridScope.items(...) requires — the lambda gets a LazyGridItemScope receiver.
internal class RatingWrappingGridItem(private val content: @Composable (Int) -> Unit) {
  /**
   * content receives only the index; the LazyGridItemScope receiver is not passed on to it.
   */
  @Composable
  operator fun LazyGridItemScope.invoke(index: Int) {
    content(index)
  }
}
