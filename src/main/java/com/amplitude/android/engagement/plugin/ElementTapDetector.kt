/*
 * Finds the identifier under a tap by walking the current activity's decor view depth first.
 * Children are tried last to first, so the topmost drawn view answers before anything beneath it.
 * When a view is a Compose root, its semantics tree is searched the same way. A hit goes to the
 * callback, so nothing is reported until setElementTapCallback has run.
 */
package com.amplitude.android.engagement.plugin

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.core.view.children
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor

/**
 * Reports the identifier of the tapped element: the innermost view under the tap whose tag (a String)
 * or content description is set, or a composable tagged through Modifier.amplitudeView.
 */
class ElementTapDetector {
    private var callback: ((String) -> Unit)? = null

    fun setElementTapCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    fun handleTap(tap: TapData) {
        // With no current activity, window or decor view, the tap is dropped silently.
        val root = AmplitudeEngagementActivityMonitor.activity?.window?.decorView ?: return
        identifierAt(root, tap.x.toInt(), tap.y.toInt())?.let { callback?.invoke(it) }
    }

    fun resetState() {}

    private fun identifierAt(view: View, x: Int, y: Int): String? {
        val rect = Rect()
        // If the view is not shown, has no visible area, or its visible rect misses the point,
        // this whole branch is skipped.
        if (!view.isShown || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) return null
        if (view is ViewGroup) {
            // The return inside the inline forEach leaves identifierAt itself, so the first child
            // branch that yields an identifier wins.
            view.children.toList().asReversed().forEach { child -> identifierAt(child, x, y)?.let { return it } }
        }
        (view as? ViewRootForTest)?.semanticsOwner?.let { owner ->
            identifierAt(owner.rootSemanticsNode, Offset(x.toFloat(), y.toFloat()))?.let { return it }
        }
        // This is reached only when no descendant matched. A tag that is not a String falls
        // through to the content description.
        return view.tag as? String ?: view.contentDescription?.toString()
    }

    private fun identifierAt(node: SemanticsNode, point: Offset): String? {
        // The point is compared with the node's window bounds, the same frame as the view search's
        // coordinates.
        if (!node.boundsInWindow.contains(point)) return null
        node.children.asReversed().forEach { child -> identifierAt(child, point)?.let { return it } }
        // The key is matched by its name string, not by key identity; a non-String value yields
        // null.
        return node.config.firstOrNull { it.key.name == AMPLITUDE_VIEW_TAG_KEY }?.value as? String
    }

    private companion object {
        const val AMPLITUDE_VIEW_TAG_KEY = "AmplitudeViewTagKey"
    }
}
