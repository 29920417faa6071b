/*
 * Sends impression beacons (POST /impressions/{id}/{action}) from a queue kept in
 * SharedPreferences. A beacon is dropped once the server answers it (2xx, or a 4xx other than 408
 * and 429) or after MAX_ATTEMPTS tries; other failures wait out the reward queue's backoff.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.core.simulaScope
import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object ImpressionBeaconQueue {
    private const val MAX_ATTEMPTS = 5
    private const val KEY = "pending"
    private var prefs: SharedPreferences? = null
    private var apiKey = ""
    private val mutex = Mutex()
    internal var clock: () -> Long = System::currentTimeMillis

    /** Called by SimulaAds.initialize; resumes beacons left by an earlier run. */
    fun start(context: Context, apiKey: String) {
        prefs = context.applicationContext.getSharedPreferences("simula_impression_beacons", Context.MODE_PRIVATE)
        this.apiKey = apiKey
        trigger()
    }

    fun enqueue(impressionId: String, action: String) {
        if (impressionId.isBlank()) return
        simulaScope.launch {
            mutex.withLock { save(load() + PendingBeacon(impressionId, action)) }
            drain()
        }
    }

    fun trigger() {
        simulaScope.launch { drain() }
    }

    internal suspend fun drain() = mutex.withLock {
        val now = clock()
        save(load().mapNotNull { b ->
            if (now - b.lastAttemptTimestamp < rewardVerificationBackoffMs(b.retryCount)) return@mapNotNull b
            val code = try { SimulaApiClient.sendImpressionBeaconRequest(b.impressionId, b.action, apiKey) } catch (_: Exception) { -1 }
            val answered = code in 200..499 && code != 408 && code != 429
            if (answered || b.retryCount + 1 >= MAX_ATTEMPTS) null
            else b.copy(retryCount = b.retryCount + 1, lastAttemptTimestamp = now)
        })
    }

    internal fun load(): List<PendingBeacon> = prefs?.getString(KEY, null)
        ?.let { runCatching { SimulaApiClient.json.decodeFromString<List<PendingBeacon>>(it) }.getOrNull() }
        .orEmpty()

    private fun save(queue: List<PendingBeacon>) {
        prefs?.edit()?.putString(KEY, SimulaApiClient.json.encodeToString(queue))?.commit()
    }
}
