package com.amplitude.android.engagement.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives the Compose views on an activity's window from a Robolectric test: lets the main looper
 * (and with it the JS thread's posts and the Compose frames) run, and finds and taps nodes by
 * their text or content description.
 */
internal class ScreenDriver(val activity: Activity) {
    fun idle(ms: Long = 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(5)
    }

    fun await(what: String, timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val start = System.currentTimeMillis()
        val end = start + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; on screen: ${labels()}" }
            idle()
        }
    }

    /** The root views of all windows (the activity's, and dialogs such as the debug menu's sheet). */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (views.get(global.getMethod("getInstance").invoke(null)) as List<View>).toList()
    }

    private fun roots(): List<RootForTest> = windows().flatMap { roots(it) }

    private fun roots(view: View): List<RootForTest> =
        when {
            view is RootForTest && view.isAttachedToWindow -> listOf(view)
            view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }

    fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return roots().flatMap { walk(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun SemanticsNode.labels(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    fun labels(): List<String> = nodes().flatMap { it.labels() }

    fun find(label: String): SemanticsNode? = nodes().lastOrNull { label in it.labels() }

    fun has(label: String) = find(label) != null

    fun isEnabled(label: String) = find(label)?.config?.contains(SemanticsProperties.Disabled) == false

    fun tap(label: String, index: Int = 0) {
        val node = nodes().filter { label in it.labels() }.getOrNull(index) ?: error("no '$label' on screen: ${labels()}")
        val click = generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick) }
        checkNotNull(click?.action) { "'$label' can't be tapped" }.invoke()
        idle()
    }

    /** The TextViews on the window (the nudges' titles and markdown). */
    private fun textViews(view: View = activity.window.decorView): List<android.widget.TextView> =
        when (view) {
            is android.widget.TextView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
            else -> emptyList()
        }

    /** Their texts. */
    fun texts(): List<String> = textViews().map { it.text.toString() }

    /** The URLs of the links in them. */
    fun links(): List<String> =
        textViews().flatMap { view -> (view.text as? Spanned)?.let { s -> s.getSpans(0, s.length, URLSpan::class.java).map { it.url } }.orEmpty() }

    /** The colour drawn at a point of the activity's window. */
    fun pixel(at: Pair<Int, Int>): Int {
        idle()
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        return bitmap.getPixel(at.first, at.second)
    }
}
