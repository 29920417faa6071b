/*
 * Keeps one dwell clock per instance: each sample's threshold depends on the previous sample's
 * result, and any sample below that threshold clears the clock.
 */
package ad.simula.ad.sdk.nativead

/**
 * Decides whether an ad has stayed viewable long enough: the in-viewport fraction must reach
 * [enterFraction] and stay above the exit threshold for at least [minVisibleMillis].
 */
internal class ViewabilityDwell(
    private val enterFraction: Float,
    private val minVisibleMillis: Long,
) {
    private var viewable = false
    private var viewableSinceMs = -1L

    /** Feeds one in-viewport fraction; returns true once the dwell time has been reached. */
    fun sample(fraction: Float, nowMs: Long): Boolean {
        // With enterFraction 0.5, an ad needs 0.5 to become viewable, but once viewable it stays
        // so down to 0.4.
        val threshold = if (viewable) enterFraction * EXIT_RATIO else enterFraction
        viewable = fraction >= threshold
        if (!viewable) {
            viewableSinceMs = -1L
            return false
        }
        if (viewableSinceMs < 0) viewableSinceMs = nowMs
        // With minVisibleMillis 1000 and a clock started at 0, this returns true from nowMs 1000
        // onward while the ad stays viewable.
        return nowMs - viewableSinceMs >= minVisibleMillis
    }

    companion object {
        /** Interval between visibility samples. */
        const val SAMPLE_INTERVAL_MS = 150L

        // Hysteresis: once viewable, the ad stays viewable until the fraction drops below
        // this share of the entry threshold, so small dips don't reset the dwell clock.
        const val EXIT_RATIO = 0.8f
    }
}
