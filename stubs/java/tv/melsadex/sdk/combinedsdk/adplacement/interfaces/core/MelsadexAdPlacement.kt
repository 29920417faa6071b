/*
 * Stand-in for the Melsadex SDK's placement type (the SDK is not served), typed by its config and
 * its events delegate.
 */
package tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core

interface MelsadexAdPlacement<Config, Delegate>
