/*
 * Serializable metadata pairing a prompt with optional validation, which defaults to null when
 * omitted.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
internal data class SurveyTextMeta(
    val prompt: String,
    val validation: ValidationConfig? = null,
)
