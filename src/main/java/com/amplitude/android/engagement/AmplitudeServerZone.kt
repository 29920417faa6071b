/*
 * Server region; ContextManager uses the EU host for EU and the default host otherwise.
 */
package com.amplitude.android.engagement

import kotlinx.serialization.Serializable

@Serializable
enum class AmplitudeServerZone {
    US,
    EU,
}
