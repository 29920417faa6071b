package com.amplitude.android.engagement.ui.anchoring

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.semantics
import androidx.core.view.children
import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.util.withDensity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val ANDROID_COMPOSE_VIEW_CLASS_NAME = "androidx.compose.ui.platform.AndroidComposeView"

private val AmplitudeViewTagKey = SemanticsPropertyKey<String>("AmplitudeViewTagKey")

@Suppress("ktlint")
var SemanticsPropertyReceiver.amplitudeViewTagProperty by AmplitudeViewTagKey

/**
 * Fetches the amplitude view tag identifier from tagged composables so that they can be anchored.
 */
private fun getAmplitudeId(node: SemanticsNode): String? {
    return node.config.getOrNull(AmplitudeViewTagKey)
}

/**
 * Determines if a normal [android.view.View] matches the selector can be anchored.
 * It is considered a match if its tag or content description matches the selector
 *
 * @param view the view to match
 * @param selector the selector to determine if the view should be anchored on
 * @return true if the view matches the selector, false otherwise
 */
private fun evaluateMatch(
    view: View,
    selector: String,
): Boolean {
    // Matching uses equals, so a tag matches only when it equals the String selector.
    return (view.tag != null && view.tag == selector) ||
        (view.contentDescription != null && view.contentDescription == selector)
}

/**
 * Determines if a compose [SemanticsNode] matches the selector can be anchored.
 * It is considered a match if it is tagged as an amplitude view and its tag equals the selector
 *
 * @param node the semantics node to match
 * @param selector the selector to determine if the node should be anchored on
 * @return true if the node matches the selector, false otherwise
 */
private fun evaluateMatch(
    node: SemanticsNode,
    selector: String,
): Boolean {
    // Nodes without an amplitude tag never match.
    return getAmplitudeId(node) != null && (getAmplitudeId(node) == selector)
}

private fun findViewsWithSelector(
    node: SemanticsNode,
    context: Context,
    screenBounds: Rect,
    selector: String,
): List<Rect> {
    val views = mutableListOf<Rect>()
    // Children are searched before the node itself, so deeper matches appear earlier in the
    // result.
    node.children.forEach {
        views.addAll(findViewsWithSelector(it, context, screenBounds, selector))
    }

    if (evaluateMatch(node, selector)) {
        // positionInWindow is in window pixels and is converted to dp like the View path. Unlike
        // that path, nodes are not checked against screenBounds or visibility.
        val rect = withDensity(context) {
            toDp(
                Rect(
                    node.positionInWindow.x.toInt(),
                    node.positionInWindow.y.toInt(),
                    node.positionInWindow.x.toInt() + node.size.width,
                    node.positionInWindow.y.toInt() + node.size.height,
                ),
            )
        }
        views.add(rect)
    }
    return views
}

/**
 * Finds all views on the screen that match the given selector.
 * Recursively traverses the view hierarchy to find views with the specified selector.
 * Use [selector] to find views that match either their tag or content description.
 *
 * @param selector The selector to find in the view hierarchy
 * @return A list of [Rect] objects expressed in
 * device independent pixels (dp) that match the selector
 */
suspend fun Activity.findViewsWithSelector(selector: String): List<Rect> =
    withContext(Dispatchers.Main) {
        // First check if Flutter elements are active and look up the selector there
        if (FlutterElementStore.isActive) {
            // A Flutter hit returns just that one rect. A miss falls through to the native search.
            FlutterElementStore.find(selector)?.let { rect ->
                return@withContext listOf(rect)
            }
        }

        // The body runs on Main because the view hierarchy is read here.
        val groupView = findViewById<ViewGroup>(android.R.id.content)!!
        val rect = Rect()
        groupView.getGlobalVisibleRect(rect)

        var views = findViewsWithSelector(
            view = groupView,
            context = applicationContext,
            screenBounds = rect,
            selector = selector,
        )

        if (views.isEmpty()) {
            // This fallback also reaches views outside the content root. It matches by tag only
            // and yields at most the first hit.
            this@findViewsWithSelector.window.decorView.findViewWithTag<View>(selector)?.let {
                if (it.visibility == View.VISIBLE) {
                    val decorViewRect = Rect()
                    if (it.getGlobalVisibleRect(decorViewRect)) {
                        views = listOf(withDensity(this@findViewsWithSelector) {
                            toDp(decorViewRect)
                        })
                    }
                }
            }
        }

        return@withContext views
    }

private fun findViewsWithSelector(
    view: View,
    context: Context,
    screenBounds: Rect,
    selector: String,
): List<Rect> {
    val views = mutableListOf<Rect>()
    val rect = Rect()

    // A false result means the view is fully clipped or off screen, and its whole subtree is then
    // skipped.
    if (!view.getGlobalVisibleRect(rect)) {
        return views
    }

    // Views outside the visible rect of the content root are dropped together with their children.
    if (!Rect.intersects(rect, screenBounds)) {
        return views
    }

    if (evaluateMatch(view, selector)) {
        views.add(
            withDensity(view) { toDp(rect) },
        )
    }

    if (view is ViewGroup) {
        // Only children whose isShown is true are searched, so anything under a hidden ancestor is
        // never returned.
        view.children.filter { it.isShown }.forEach {
            views.addAll(findViewsWithSelector(it, context, screenBounds, selector))
        }
    }

    // The class is matched by exact name because AndroidComposeView is not public, so subclasses
    // of it are never entered.
    if (view.javaClass.name == ANDROID_COMPOSE_VIEW_CLASS_NAME) {
        AmplitudeEngagementImpl.logger.debug("Entering Compose view hierarchy for ${view.javaClass.simpleName}")

        try {
            // The semantics owner is not public, so it is read via reflection
            val clazz = Class.forName(ANDROID_COMPOSE_VIEW_CLASS_NAME)
            // If the private field is absent or of another type, the exception is caught below and
            // only the results already collected for this view are returned.
            val semanticsOwnerField = clazz.getDeclaredField("semanticsOwner")
            semanticsOwnerField.isAccessible = true
            val semanticsOwner = semanticsOwnerField.get(view) as SemanticsOwner
            views.addAll(
                findViewsWithSelector(
                    semanticsOwner.rootSemanticsNode,
                    context,
                    screenBounds,
                    selector,
                ),
            )
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.error("Error finding target component in Compose layout ${e.message}", e)
        }
    }

    return views
}

fun Modifier.amplitudeView(
    engagement: AmplitudeEngagement,
    tag: String?,
    onTrigger: (() -> Unit)? = null,
): Modifier = composed {
    if (tag != null && onTrigger != null) {
        // Keyed on tag, onTrigger runs when the node enters composition and again whenever tag
        // changes, not on every recomposition.
        DisposableEffect(tag) {
            onTrigger()
            onDispose {}
        }
    }

    // A null tag sets no semantics key, so the node can never match. Every position change calls
    // refresh.
    this.semantics { tag?.let { amplitudeViewTagProperty = it } }
        .onGloballyPositioned { engagement.refresh() }
        .pointerInput(tag) {
            // Only watches the press and consumes nothing, so a click handler on the node still
            // gets it.
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false)
                AmplitudeEngagementImpl.logger.debug("Tapped amplitude view $tag")
            }
        }
}
