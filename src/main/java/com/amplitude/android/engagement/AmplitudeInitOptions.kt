package com.amplitude.android.engagement

import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * The locale defaults to the device language, read each time an instance is constructed. serverUrl
 * defaults to the system property engagement.serverUrl (unset: the server zone's host).
 */
@Serializable
data class AmplitudeInitOptions(
    val serverZone: AmplitudeServerZone = AmplitudeServerZone.US,
    var serverUrl: String? = System.getProperty("engagement.serverUrl"),
    var cdnUrl: String? = null,
    var mediaUrl: String? = null,
    val locale: String = Locale.getDefault().language,
    val logLevel: AmplitudeLogLevel = AmplitudeLogLevel.WARN,
    val ignoreAnalyticsAutomaticScreenTracking: Boolean = true,
)
