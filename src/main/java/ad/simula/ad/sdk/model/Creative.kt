/*
 * Describes a creative by type string, optional bundle URL and ad unit type, which defaults to
 * interstitial.
 */
package ad.simula.ad.sdk.model

data class Creative(
    val type: String = "",
    val bundleUrl: String? = null,
    val adUnitType: AdUnitType = AdUnitType.INTERSTITIAL,
)
