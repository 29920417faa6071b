package com.amplitude.android.engagement.utils

import kotlinx.serialization.json.Json

/** The JSON shared with the JS core: polymorphic types tagged "type", defaults written, unknown keys skipped. */
val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
    coerceInputValues = true
    classDiscriminator = "type"
}
