/*
 * Serializable wrapper around optional validation settings, which default to null when the field
 * is missing.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
internal data class SurveyValidation(
    val validation: ValidationConfig? = null,
)
