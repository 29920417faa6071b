package ad.simula.ad.sdk.ads

import kotlin.math.max

/**
 * Shared rule for granting a rewarded video reward based on the accumulated
 * playtime of the video.
 */
internal object RewardGate {
    /** Whole seconds still ungranted — 0 means the reward is earned. Decreases
     * only at whole-second boundaries. */
    fun secondsLeft(accumulatedMs: Long, durationSeconds: Int): Int =
        max(0, durationSeconds - (accumulatedMs / 1000).toInt())

    /** True once the viewer has actually watched `durationSeconds` of the
     * video. Malformed (≤ 0) durations never grant. */
    fun isEarned(accumulatedMs: Long, durationSeconds: Int): Boolean =
        durationSeconds > 0 && accumulatedMs >= durationSeconds * 1000L
}
