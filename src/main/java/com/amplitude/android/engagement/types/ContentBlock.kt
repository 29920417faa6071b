/*
 * Declares the content block types a step holds, each a serializable subclass of ContentBlock
 * chosen by its "type" tag. Most blocks keep their data in a nested meta object. Survey blocks
 * also carry a uuid, and the survey response classes store a value by that name under "blockId".
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One block of a step's content, encoded with its "type" tag.
 */
@Serializable
sealed class ContentBlock

@Serializable
@SerialName("markdown")
data class MarkdownBlock(val meta: MarkdownMeta) : ContentBlock()

/**
 * Holds the markdown source text as a single value.
 */
@Serializable
data class MarkdownMeta(val value: String)

@Serializable
@SerialName("image")
data class ImageBlock(val meta: ImageMeta) : ContentBlock()

/**
 * Only src is required; filename and size may be absent from the JSON.
 */
@Serializable
data class ImageMeta(
    val src: String,
    val filename: String? = null,
    val size: String? = null,
)

@Serializable
@SerialName("video")
data class VideoBlock(val meta: VideoMeta) : ContentBlock()

/**
 * When the JSON omits type it decodes as "url"; src is always required.
 */
@Serializable
data class VideoMeta(
    val type: String = "url",
    val src: String,
)

@Serializable
@SerialName("button")
data class ButtonBlock(val meta: ButtonMeta) : ContentBlock()

/**
 * Every field is optional, so a button with neither label nor action still decodes. The action is
 * decoded through the Action hierarchy by its own "type" tag.
 */
@Serializable
data class ButtonMeta(
    val label: String? = null,
    val action: Action? = null,
    val buttonType: ButtonType? = null,
)

/**
 * Like the other enums here, it is decoded by constant name, for example "PRIMARY".
 */
@Serializable
enum class ButtonType { PRIMARY, SECONDARY, TERTIARY, SNOOZE }

/**
 * The uuid sits beside meta, not inside it.
 */
@Serializable
@SerialName("survey_rating")
data class SurveyRatingBlock(val uuid: String, val meta: SurveyRatingMeta) : ContentBlock()

@Serializable
@SerialName("survey_list")
data class SurveyListBlock(val uuid: String, val meta: SurveyListMeta) : ContentBlock()

/**
 * Both text block kinds share SurveyTextMeta and differ only by tag; both are internal to the
 * module.
 */
@Serializable
@SerialName("survey_text")
internal data class SurveyTextBlock(val uuid: String, val meta: SurveyTextMeta) : ContentBlock()

@Serializable
@SerialName("survey_text_short")
internal data class SurveyTextShortBlock(val uuid: String, val meta: SurveyTextMeta) : ContentBlock()

@Serializable
enum class SurveyRatingType { STARS, EMOJIS, NPS, NUMBERS }

/** How a survey answer is compared with a conditional action's operand. */
@Serializable
enum class OperatorType {
    EQUALS, NOT_EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, CONTAINS, NOT_CONTAINS
}

/**
 * With no required entry the block carries no required rule.
 */
@Serializable
data class ValidationConfig(val required: RequiredValidation? = null)

/**
 * The message is optional next to the required flag.
 */
@Serializable
data class RequiredValidation(val value: Boolean, val message: String? = null)

@Serializable
data class SurveyListOther(
    val enabled: Boolean? = null,
    val label: String? = null,
    val placeholderLabel: String? = null,
)
