/*
 * Stand-in for the Melsadex SDK's placement type (the SDK is not served): a placement with its
 * config and its events delegate.
 */
package tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core

interface MelsadexAdPlacement<Config, Delegate> {
    val config: Config
}
