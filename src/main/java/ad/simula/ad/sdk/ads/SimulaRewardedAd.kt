/*
 * The start of the rewarded screen: load fetches the ad through fetchRewardedInit, show hands it
 * to SimulaRewardedActivity through RewardedHandoff under a fresh token.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.SimulaAdContext
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.fetchRewardedInit
import android.app.Activity
import android.content.Intent
import java.util.UUID

/**
 * Holds at most one loaded ad, and each load replaces the previous one.
 */
internal class SimulaRewardedAd(private val adUnitId: String) {
    private var loaded: SimulaApiClient.RewardedInitResult? = null

    suspend fun load(
        charId: String = "",
        charName: String = "",
        charImage: String = "",
        charDesc: String = "",
        context: SimulaAdContext? = null,
    ) {
        // initialize must have succeeded first, otherwise this throws NotInitialized.
        val sessionId = SimulaAds.sessionId ?: throw SimulaAdError.NotInitialized
        loaded = SimulaApiClient.fetchRewardedInit(adUnitId, sessionId, charId, charName, charImage, charDesc, context)
    }

    fun show(activity: Activity, callbacks: RewardedCallbacks) {
        // Single use. loaded is cleared before the activity starts, so a second show throws
        // NotReady until load runs again.
        val ad = loaded ?: throw SimulaAdError.NotReady
        loaded = null
        // A fresh random token keys the handoff, and the activity reads it back from EXTRA_TOKEN
        // to find this presentation.
        val token = UUID.randomUUID().toString()
        RewardedHandoff.put(
            token,
            RewardedPresentation(
                impressionId = ad.impressionId,
                iframeUrl = ad.iframeUrl,
                mraidHtml = ad.mraidHtml,
                destination = ad.destination.orEmpty(),
                trackingUrl = ad.trackingUrl,
                adBehavior = ad.adBehavior,
                valueEstimate = ad.valueEstimate,
                callbacks = callbacks,
            ),
        )
        activity.startActivity(
            Intent(activity, SimulaRewardedActivity::class.java)
                .putExtra(SimulaRewardedActivity.EXTRA_TOKEN, token),
        )
    }
}
