// Part of the phone stand-in (AppRunner): a finger that taps what is on screen by the words on it, in Android
// views and in Compose.
package stubs.app

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString

object Finger {
  /**
   * Clicks the first shown view or Compose node, top window first, whose text or content description
   * is [label], else holds it (a view's nearest clickable parent takes the click). False when none does.
   */
  @JvmStatic
  fun tap(windows: List<View>, label: String): Boolean =
      listOf(true, false).any { exact -> windows.asReversed().any { tap(it, label, exact) } }

  private fun tap(view: View, label: String, exact: Boolean): Boolean {
    val shows = { words: CharSequence -> if (exact) words.toString() == label else label in words }
    if (!view.isShown) return false
    if (view is RootForTest) {
      for (node in view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)) {
        val words =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        val click = node.config.getOrNull(SemanticsActions.OnClick)?.action
        if (click != null && words.any(shows)) return click()
      }
    }
    if ((view is TextView && shows(view.text)) || shows(view.contentDescription ?: "")) {
      var target = view
      while (!target.isClickable && target.parent is View) target = target.parent as View
      return target.performClick()
    }
    return view is ViewGroup && (0 until view.childCount).any { tap(view.getChildAt(it), label, exact) }
  }

  /** Types [text] into the first text field shown, top window first. False when there is none. */
  @JvmStatic
  fun type(windows: List<View>, text: String): Boolean = windows.asReversed().any { type(it, text) }

  private fun type(view: View, text: String): Boolean {
    if (!view.isShown) return false
    if (view is RootForTest) {
      view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
          .firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.SetText)?.action }
          ?.let { return it(AnnotatedString(text)) }
    }
    if (view is EditText) {
      view.setText(text)
      return true
    }
    return view is ViewGroup && (0 until view.childCount).any { type(view.getChildAt(it), text) }
  }
}
