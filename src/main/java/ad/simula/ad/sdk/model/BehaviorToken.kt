/*
 * Normalises a behaviour token from config before it is matched: "Top-Left " gives "top_left".
 */
package ad.simula.ad.sdk.model

internal fun String.normalizeBehaviorToken(): String =
    trim().lowercase().replace('-', '_').replace(' ', '_')
