/*
 * Supplies a fallback owner for a root view that hosts Compose: construction restores an empty
 * saved state and moves the owner straight to RESUMED, and attach() fills only the view-tree slots
 * still empty.
 */
package com.amplitude.android.engagement.util

import android.app.Activity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * Gives a root view the lifecycle and saved-state owners a ComposeView needs: the activity's when it
 * has them, else this resumed owner.
 */
internal class AmplitudeLifecycleOwner(
    private val rootView: View,
    private val activity: Activity,
) : SavedStateRegistryOwner {
    private val registry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)

    override val lifecycle: Lifecycle get() = registry
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    init {
        // Runs while the lifecycle is still INITIALIZED, as the saved-state controller requires;
        // null means there is nothing to restore.
        savedStateController.performRestore(null)
        // Jumping to RESUMED dispatches the CREATED and STARTED steps on the way; nothing here
        // moves it back down.
        registry.currentState = Lifecycle.State.RESUMED
    }

    fun attach() {
        // An owner already set on this view or an ancestor is left in place.
        if (rootView.findViewTreeLifecycleOwner() == null) {
            rootView.setViewTreeLifecycleOwner(activity as? LifecycleOwner ?: this)
        }
        if (rootView.findViewTreeSavedStateRegistryOwner() == null) {
            rootView.setViewTreeSavedStateRegistryOwner(activity as? SavedStateRegistryOwner ?: this)
        }
    }
}
