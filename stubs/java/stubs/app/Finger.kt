// Part of the phone stand-in (AppRunner): a finger that taps what is on screen by the words on it, in Android
// views and in Compose.
package stubs.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull

object Finger {
  /**
   * Clicks the first shown view or Compose node, top window first, whose text or content description
   * holds [label] (a view's nearest clickable parent takes the click). False when none does.
   */
  @JvmStatic
  fun tap(windows: List<View>, label: String): Boolean = windows.asReversed().any { tap(it, label) }

  private fun tap(view: View, label: String): Boolean {
    if (!view.isShown) return false
    if (view is RootForTest) {
      for (node in view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)) {
        val words =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        val click = node.config.getOrNull(SemanticsActions.OnClick)?.action
        if (click != null && words.any { label in it }) return click()
      }
    }
    if ((view is TextView && label in view.text) || label in (view.contentDescription ?: "")) {
      var target = view
      while (!target.isClickable && target.parent is View) target = target.parent as View
      return target.performClick()
    }
    return view is ViewGroup && (0 until view.childCount).any { tap(view.getChildAt(it), label) }
  }
}
