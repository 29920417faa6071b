/*
 * Stand-in for the Melsadex SDK's publisher listener type (the SDK is not served).
 */
package tv.melsadex.sdk.mediation

interface MelsadexAdapterListener
