/*
 * Stand-in for the Melsadex SDK's placement events (the SDK is not served), in the order a placement
 * reports them.
 */
package tv.melsadex.sdk.combinedsdk

enum class MelsadexAdPlacementEventName { READY, FAILED, WILL_PRESENT, PRESENTED, VIEWED, CLICKED, WILL_DISMISS, DISMISSED }
