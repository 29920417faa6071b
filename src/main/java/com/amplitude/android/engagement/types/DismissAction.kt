/*
 * A serializable Action whose polymorphic type tag is "dismiss"; dummy exists because a Kotlin
 * data class needs a constructor property.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("dismiss")
data class DismissAction(
    val dummy: String = "dismiss"
) : Action()
