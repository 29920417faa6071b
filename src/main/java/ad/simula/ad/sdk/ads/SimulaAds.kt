/*
 * Entry point of the SDK: initialize points the client at its server, creates the session and
 * starts the durable queues; the ad screens read the key, dev mode and store from here.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.DefaultRewardVerifier
import ad.simula.ad.sdk.network.RewardVerificationQueue
import ad.simula.ad.sdk.network.SharedPrefsVerificationStore
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.SimulaDeviceId
import ad.simula.ad.sdk.network.SimulaHttp
import ad.simula.ad.sdk.network.SimulaUserAgent
import ad.simula.ad.sdk.provider.SimulaStore
import ad.simula.ad.sdk.telemetry.Telemetry
import android.content.Context

object SimulaAds {
    internal var store: SimulaStore? = null
        private set
    var apiKey: String = ""
        private set
    var devMode: Boolean = false
        private set

    /** Session of the last successful initialize, null before. */
    val sessionId: String? get() = store?.sessionId

    /**
     * [baseUrl] replaces the API host (null keeps the current one). Throws
     * [SimulaAdError.NoSession] when the server does not give a session.
     */
    suspend fun initialize(context: Context, apiKey: String, devMode: Boolean = false, baseUrl: String? = null) {
        val app = context.applicationContext
        if (baseUrl != null) SimulaHttp.baseUrl = baseUrl
        SimulaDeviceId.prime(app)
        SimulaUserAgent.build(app)
        val sessionId = try {
            SimulaApiClient.createSession(apiKey)
        } catch (e: Exception) {
            throw SimulaAdError.NoSession
        }
        val queue = RewardVerificationQueue(SharedPrefsVerificationStore(app), DefaultRewardVerifier)
        this.apiKey = apiKey
        this.devMode = devMode
        store = SimulaStore(sessionId, queue)
        Telemetry.configure(apiKey)
        // The queue resumes work persisted by earlier runs.
        queue.trigger()
    }
}
