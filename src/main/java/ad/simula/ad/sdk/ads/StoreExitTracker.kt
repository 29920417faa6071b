/*
 * Measures a trip to the store that an ad opened: the open is recorded with its kind, and the time
 * between the next pause and the following resume (or the ad's close) is recorded as time away.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.telemetry.Telemetry
import android.os.SystemClock

internal class StoreExitTracker(
    private val impressionId: String?,
    private val adType: String,
) {
    private var openKind: String? = null
    private var leftAtMs = -1L

    fun recordStoreOpen(kind: String) {
        openKind = kind
        Telemetry.recordLifecycle(
            eventType = "store_open",
            adType = adType,
            impressionId = impressionId,
            props = mapOf("kind" to kind),
        )
    }

    /** Only a pause after a store open counts as leaving for the store. */
    fun onPause() {
        if (openKind != null && leftAtMs < 0) leftAtMs = SystemClock.elapsedRealtime()
    }

    fun onResume() = recordReturn("store_return")

    fun onAdClosed() = recordReturn("store_exit_ad_closed")

    private fun recordReturn(eventType: String) {
        if (leftAtMs < 0) return
        Telemetry.recordLifecycle(
            eventType = eventType,
            adType = adType,
            impressionId = impressionId,
            props = mapOf("kind" to openKind, "awayMs" to SystemClock.elapsedRealtime() - leftAtMs),
        )
        leftAtMs = -1L
        openKind = null
    }
}
