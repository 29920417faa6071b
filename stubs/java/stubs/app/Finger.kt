// Part of the phone stand-in (AppRunner): a finger that touches what is on screen by the words on it, in
// Android views and in Compose, and types into the first text field.
package stubs.app

import android.graphics.PointF
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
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
   * Touches the first shown view or Compose node, top window first, whose text or content description is
   * [label], else holds it: a finger's down and up at its centre, dispatched to the root view of the window
   * that shows it (an activity's DecorView hands them through the window's callback), so whatever lies on
   * top there takes the touch, and a disabled button ignores it. False when nothing shows [label].
   */
  @JvmStatic
  fun tap(windows: List<View>, label: String): Boolean {
    for (exact in listOf(true, false)) {
      for (root in windows.asReversed()) {
        val centre = find(root, label, exact) ?: continue
        touch(root, centre.x, centre.y)
        return true
      }
    }
    return false
  }

  private fun touch(root: View, x: Float, y: Float) {
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
      val event = MotionEvent.obtain(time, time, action, x, y, 0)
      event.source = InputDevice.SOURCE_TOUCHSCREEN
      root.dispatchTouchEvent(event)
      event.recycle()
    }
  }

  /** The centre, in the window's coordinates, of what shows [label] in [view] or under it. */
  private fun find(view: View, label: String, exact: Boolean): PointF? {
    val shows = { words: CharSequence -> if (exact) words.toString() == label else label in words }
    if (!view.isShown || view.width == 0 || view.height == 0) return null
    if (view is RootForTest) {
      for (node in view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)) {
        val words =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        val bounds = node.boundsInWindow
        if (words.any(shows) && bounds.width > 0 && bounds.height > 0) return PointF(bounds.center.x, bounds.center.y)
      }
    }
    if ((view is TextView && shows(view.text)) || shows(view.contentDescription ?: "")) {
      val at = IntArray(2).also { view.getLocationInWindow(it) }
      return PointF(at[0] + view.width / 2f, at[1] + view.height / 2f)
    }
    if (view !is ViewGroup) return null
    return (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), label, exact) }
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
