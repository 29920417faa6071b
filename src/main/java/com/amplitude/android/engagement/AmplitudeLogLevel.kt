package com.amplitude.android.engagement

import kotlinx.serialization.Serializable

/** A higher value logs more; DEBUG logs everything. */
@Serializable
enum class AmplitudeLogLevel(val value: Int) {
    NONE(0),
    ERROR(1),
    WARN(2),
    VERBOSE(3),
    DEBUG(4),
}
