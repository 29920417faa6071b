package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What a button, link or survey answer does. Encoded with the "type" tag of each subclass, the
 * same tags the JS core reads.
 */
@Serializable
sealed class Action

@Serializable
@SerialName("snooze")
data class SnoozeAction(
    val dummy: String = "snooze"
) : Action()

@Serializable
@SerialName("step_forward")
data class StepForwardAction(
    val dummy: String = "step_forward"
) : Action()

@Serializable
@SerialName("step_back")
data class StepBackAction(
    val dummy: String = "step_back"
) : Action()

@Serializable
@SerialName("go_to_step")
data class GoToNudgeStepAction(
    val stepIndex: Int
) : Action()

/** Taps the host element whose identifier is [value]. */
@Serializable
@SerialName("click")
data class ClickAction(
    val value: String
) : Action()

@Serializable
@SerialName("link")
data class LinkAction(
    val url: String
) : Action()

/** Calls the function the host registered with addCallback under [key]. */
@Serializable
@SerialName("callback")
data class CallbackAction(
    val key: String
) : Action()

/** Asks the store for an in-app review of [packageName] (the app's own when null). */
@Serializable
@SerialName("app_review")
data class AppReviewAction(
    val packageName: String? = null
) : Action()
