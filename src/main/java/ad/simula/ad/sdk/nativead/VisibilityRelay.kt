/*
 * Holds one pusher and the last forwarded ratio; binding a new pusher clears that ratio, so the
 * next report always goes through.
 */
package ad.simula.ad.sdk.nativead

import kotlin.math.abs

/**
 * Forwards visibility ratios, clamped to 0..1, to the bound pusher. Changes smaller than 0.01
 * from the last forwarded ratio are skipped.
 */
internal class VisibilityRelay {
    private var pusher: ((Float) -> Unit)? = null
    private var last = -1f

    fun bind(pusher: (Float) -> Unit) {
        this.pusher = pusher
        last = -1f
    }

    fun report(ratio: Float) {
        val clamped = ratio.coerceIn(0f, 1f)
        // A negative last means nothing has been forwarded yet.
        if (last >= 0f && abs(clamped - last) < 0.01f) return
        last = clamped
        pusher?.invoke(clamped)
    }
}
