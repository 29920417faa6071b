/*
 * Holds a serializable pairing of an operator and a JSON primitive operand with an Action.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class NudgeConditionalAction(
    val operator: OperatorType,
    val operand: JsonPrimitive,
    val action: Action
)
