/*
 * An immutable user identity; both ids may be null, and the properties default to empty.
 */
package com.amplitude.android.engagement

data class AmplitudeEndUser(
    val userId: String? = null,
    val deviceId: String? = null,
    val userProperties: Map<String, Any> = mapOf(),
)
