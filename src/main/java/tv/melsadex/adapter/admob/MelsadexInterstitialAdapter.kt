/*
 * Loads a Melsadex interstitial from an AdMob server parameter holding JSON and passes the
 * placement's events on to AdMob callbacks. loadInterstitialAd keeps the load callback, parses the
 * JSON into a config, and creates a placement with this adapter as its event delegate. On READY,
 * the load callback is swapped for the interstitial callback that onSuccess returns, and showAd
 * may then present the ad. Whether mediationAdLoadCallback is null tells a load failure from a
 * show failure. FAILED and DISMISSED both call cleanUp, so each instance serves one ad.
 */
package tv.melsadex.adapter.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import org.json.JSONException
import org.json.JSONObject
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName
import tv.melsadex.sdk.combinedsdk.adplacement.MelsadexAdPlacementInterstitial
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementInterstitialConfig
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement
import tv.melsadex.sdk.utils.logger.MelsadexLog

/**
 * Adapter for Melsadex Interstitial ads in AdMob
 */
class MelsadexInterstitialAdapter : MelsadexContextAdapter(), MediationInterstitialAd, MelsadexAdPlacementEventsDelegate {

    private var placement: MelsadexAdPlacementInterstitial? = null
    /**
     * Non-null only from loadInterstitialAd until the first READY or FAILED event or a rejected
     * parameter; onPlacementEvent relies on this to route FAILED.
     */
    private var mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>? = null
    /**
     * Set only at READY from onSuccess; before that, every ?. call on it does nothing.
     */
    private var interstitialAdCallback: MediationInterstitialAdCallback? = null

    override fun loadInterstitialAd(
        mediationConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        MelsadexLog.d(TAG, "loadInterstitialAd called")
        this.mediationAdLoadCallback = callback

        // Extract server parameters
        val serverParameters = mediationConfiguration.serverParameters
        // Bundle.getString returns null when the key is absent, so a missing parameter and an
        // empty one both take the failure branch below.
        val parameterJson = serverParameters.getString(KEY_PARAMETER)

        MelsadexLog.d(TAG, "Server parameters: $parameterJson")

        if (parameterJson.isNullOrEmpty()) {
            mediationAdLoadCallback?.onFailure(
                AdError(
                    AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Server parameters are missing or empty",
                    TAG
                )
            )
            // The callback has been answered and no placement exists, so it is dropped rather than
            // kept.
            this.mediationAdLoadCallback = null
            return
        }

        // Any exception counts as an invalid request, including the JSONException thrown when
        // articleUrl, widgetId or installationKey is missing.
        val interstitialConfig = try {
            // Parse JSON to get interstitial parameters
            parseServerParameters(parameterJson)
        } catch (e: Exception) {
            MelsadexLog.e(TAG, "Failed to parse server parameters: ${e.message}")
            mediationAdLoadCallback?.onFailure(
                AdError(
                    AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid server parameters: ${e.message}",
                    TAG
                )
            )
            this.mediationAdLoadCallback = null
            return
        }

        // Create the placement
        placement = MelsadexAdPlacementInterstitial(
            mediationConfiguration.context,
            interstitialConfig,
            this
        )

        // Load the ad
        placement?.loadAd()
    }

    @Throws(JSONException::class)
    private fun parseServerParameters(json: String): MelsadexAdPlacementInterstitialConfig {
        // Given {"articleUrl":"a","widgetId":"w","installationKey":"k"}, the result has
        // widgetIndex 0, darkMode false and null userId, extId, extSecondaryId and obPubImp.
        val jsonObject = JSONObject(json)
        return MelsadexAdPlacementInterstitialConfig(
            articleUrl = jsonObject.getString(KEY_ARTICLE_URL),
            widgetId = jsonObject.getString(KEY_WIDGET_ID),
            installationKey = jsonObject.getString(KEY_INSTALLATION_KEY),
            widgetIndex = jsonObject.optInt(KEY_WIDGET_INDEX, 0),
            userId = jsonObject.getOptionalString(KEY_USER_ID),
            darkMode = jsonObject.optBoolean(KEY_DARK_MODE, false),
            extId = jsonObject.getOptionalString(KEY_EXT_ID),
            extSecondaryId = jsonObject.getOptionalString(KEY_EXT_SECONDARY_ID),
            obPubImp = jsonObject.getOptionalString(KEY_OB_PUB_IMP)
        )
    }

    override fun showAd(context: Context) {
        MelsadexLog.d(TAG, "showAd called")

        // Presenting needs an Activity, so an application or service context is reported as a show
        // failure.
        val activity = context as? Activity
        if (activity == null) {
            MelsadexLog.e(TAG, "Context is not an Activity, cannot show interstitial")
            interstitialAdCallback?.onAdFailedToShow(
                AdError(
                    AdRequest.ERROR_CODE_INTERNAL_ERROR,
                    "Context is not an Activity",
                    TAG
                )
            )
            return
        }

        val ad = placement
        // A null placement, from a failed load or after cleanUp, is treated the same as an ad that
        // is not ready.
        if (ad != null && ad.isReady()) {
            val showResult = ad.show(activity)
            if (!showResult) {
                interstitialAdCallback?.onAdFailedToShow(
                    AdError(
                        AdRequest.ERROR_CODE_INTERNAL_ERROR,
                        "Failed to show interstitial ad",
                        TAG
                    )
                )
            }
        } else {
            MelsadexLog.e(TAG, "Interstitial ad is not ready to be shown")
            interstitialAdCallback?.onAdFailedToShow(
                AdError(
                    AdRequest.ERROR_CODE_INTERNAL_ERROR,
                    "Interstitial ad is not ready",
                    TAG
                )
            )
        }
    }

    override fun onPlacementEvent(
        placement: MelsadexAdPlacement<*, *>,
        event: MelsadexAdPlacementEventName,
        data: Map<String, Any>?
    ) {
        MelsadexLog.d(TAG, "onPlacementEvent: $event, data: $data")

        when (event) {
            MelsadexAdPlacementEventName.READY -> {
                // onSuccess hands back the callback used for all later show events; clearing the
                // load callback marks loading as finished, so a later FAILED is reported as a show
                // failure.
                interstitialAdCallback = mediationAdLoadCallback?.onSuccess(this)
                mediationAdLoadCallback = null
            }

            MelsadexAdPlacementEventName.FAILED -> {
                // A missing reason, or one that is not a String, becomes "Unknown error" before
                // being mapped to an AdMob error code.
                val reason = data?.get(KEY_REASON) as? String ?: "Unknown error"
                val errorCode = MelsadexAdMobErrorMapper.mapInternalToAdMobError(reason)
                val adError = AdError(errorCode, reason, TAG)

                if (mediationAdLoadCallback != null) {
                    // Loading failed
                    mediationAdLoadCallback?.onFailure(adError)
                } else {
                    // Showing failed
                    interstitialAdCallback?.onAdFailedToShow(adError)
                }
                // After any failure the placement is released, so a later showAd reports the ad as
                // not ready.
                cleanUp()
            }

            MelsadexAdPlacementEventName.WILL_PRESENT -> {
                // No action needed
            }

            MelsadexAdPlacementEventName.PRESENTED -> {
                interstitialAdCallback?.onAdOpened()
            }

            MelsadexAdPlacementEventName.VIEWED -> {
                interstitialAdCallback?.reportAdImpression()
            }

            MelsadexAdPlacementEventName.WILL_DISMISS -> {
                // No action needed
            }

            MelsadexAdPlacementEventName.DISMISSED -> {
                interstitialAdCallback?.onAdClosed()
                // The dismissed placement is released; showing again needs a new load.
                cleanUp()
            }

            MelsadexAdPlacementEventName.CLICKED -> {
                interstitialAdCallback?.reportAdClicked()
            }

            else -> {
                MelsadexLog.d(TAG, "Unhandled event: $event")
            }
        }
    }

    private fun cleanUp() {
        // The placement is cleaned before its reference is dropped; nulling both callbacks means
        // late events reach no one.
        placement?.clean()
        placement = null
        mediationAdLoadCallback = null
        interstitialAdCallback = null
    }

    companion object {
        const val TAG = "MelsadexInterstitialAdapter"
        private const val KEY_PARAMETER = "parameter"
        private const val KEY_ARTICLE_URL = "articleUrl"
        private const val KEY_WIDGET_ID = "widgetId"
        private const val KEY_INSTALLATION_KEY = "installationKey"
        private const val KEY_WIDGET_INDEX = "widgetIndex"
        private const val KEY_USER_ID = "userId"
        private const val KEY_DARK_MODE = "darkMode"
        private const val KEY_EXT_ID = "extId"
        private const val KEY_EXT_SECONDARY_ID = "extSecondaryId"
        private const val KEY_OB_PUB_IMP = "obPubImp"
        private const val KEY_REASON = "reason"

        /**
         * Returns the string value for the given key, or null if the key is absent,
         * explicitly null, blank, or the literal string "null".
         */
        private fun JSONObject.getOptionalString(key: String): String? {
            // isNull is true both for a missing key and for a JSON null, so both give null; "  "
            // and the text "null" give null, while "abc" is returned unchanged.
            if (isNull(key)) return null
            val value = optString(key)
            if (value.isBlank() || value == "null") return null
            return value
        }
    }
}
