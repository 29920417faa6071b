/*
 * Keeps one delayed runnable on the main looper. Each restart cancels the pending run first, so
 * only the timer from the latest call can fire, and resetState cancels it without posting a new
 * one.
 */
package com.amplitude.android.engagement.plugin

import android.os.Handler
import android.os.Looper

/** Reports an inactive user: no tap for [INACTIVITY_MS] after the last one. */
class InactiveUserDetector {
    private val handler = Handler(Looper.getMainLooper())
    private var callback: (() -> Unit)? = null
    /**
     * The callback is read when the runnable fires, so a callback set later still takes effect.
     */
    private val onInactive = Runnable { callback?.invoke() }

    fun setInactiveUserCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun startOrRestartInactivityDetector() {
        handler.removeCallbacks(onInactive)
        handler.postDelayed(onInactive, INACTIVITY_MS)
    }

    fun resetState() {
        handler.removeCallbacks(onInactive)
    }

    companion object {
        const val INACTIVITY_MS = 10_000L
    }
}
