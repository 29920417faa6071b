/*
 * Before each draw pass, rebuilds a set of hash codes for every view under a weakly held root
 * whose isDirty() reports true. The set is cleared first, so it describes only the latest frame.
 */
package com.amplitude

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.children
import java.lang.ref.WeakReference

internal class DirtyViewTracker(rootView: View) : ViewTreeObserver.OnPreDrawListener {
    /**
     * Held weakly so this listener does not keep the root alive; once the root is collected,
     * onPreDraw leaves the set empty.
     */
    val rootViewRef = WeakReference(rootView)
    val dirtyViewIds = mutableSetOf<Int>()

    override fun onPreDraw(): Boolean {
        dirtyViewIds.clear()

        // Collect IDs of dirty views
        rootViewRef.get()?.let { root ->
            collectDirtyViews(root)
        }

        // Continue to draw
        return true
    }

    fun collectDirtyViews(view: View) {
        if (view.isDirty()) {
            dirtyViewIds.add(view.hashCode())
        }

        // Recursively check children
        if (view is ViewGroup) {
            view.children.forEach { child ->
                collectDirtyViews(child)
            }
        }
    }
}
