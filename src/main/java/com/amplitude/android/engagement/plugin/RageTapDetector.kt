/*
 * Collects taps into a run anchored at its first tap. A tap that is too late or too far from that
 * anchor starts a new run containing only itself. Reaching the count clears the run and reports
 * it, so the count is always 4.
 */
package com.amplitude.android.engagement.plugin

import kotlin.math.hypot

/** Reports a rage tap: [RAGE_TAP_COUNT] taps within [WINDOW_MS], each near the first. */
class RageTapDetector {
    private var callback: ((Int) -> Unit)? = null
    private val taps = mutableListOf<TapData>()

    fun setRageTapCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    @Synchronized
    fun handleTap(tap: TapData) {
        val first = taps.firstOrNull()
        // Both limits are inclusive. With the first tap at (0,0) and t=0, a tap at (60,80) and
        // t=1500 is exactly 100 px and 1500 ms away, so it is kept.
        if (first != null && (tap.timeMillis - first.timeMillis > WINDOW_MS || hypot(tap.x - first.x, tap.y - first.y) > RADIUS_PX)) {
            taps.clear()
        }
        taps.add(tap)
        if (taps.size >= RAGE_TAP_COUNT) {
            val count = taps.size
            taps.clear()
            callback?.invoke(count)
        }
    }

    @Synchronized
    fun resetState() {
        taps.clear()
    }

    companion object {
        const val RAGE_TAP_COUNT = 4
        const val WINDOW_MS = 1_500L
        const val RADIUS_PX = 100f
    }
}
