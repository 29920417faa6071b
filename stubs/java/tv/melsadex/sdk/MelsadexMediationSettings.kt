/*
 * Stand-in for the Melsadex SDK's mediation settings (the SDK is not served): the extras and the
 * listener key a mediation adapter hands on with a request and a placement.
 */
package tv.melsadex.sdk

class MelsadexMediationSettings(
    val adRequestSettings: AdRequestSettings = AdRequestSettings(),
    val adPlacementSettings: AdPlacementSettings = AdPlacementSettings()
) {
    class AdRequestSettings(val extras: MutableMap<String, String> = HashMap(), var listenerKey: Int = -1)

    class AdPlacementSettings(val extras: MutableMap<String, String> = HashMap())
}
