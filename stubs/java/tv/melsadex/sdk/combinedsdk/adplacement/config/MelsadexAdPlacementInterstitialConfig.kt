/*
 * Stand-in for the Melsadex SDK's interstitial config (the SDK is not served): what a mediation
 * adapter reads from its server parameters.
 */
package tv.melsadex.sdk.combinedsdk.adplacement.config

data class MelsadexAdPlacementInterstitialConfig(
    val articleUrl: String,
    val widgetId: String,
    val installationKey: String,
    val widgetIndex: Int,
    val userId: String?,
    val darkMode: Boolean,
    val extId: String?,
    val extSecondaryId: String?,
    val obPubImp: String?
)
