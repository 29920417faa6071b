package com.amplitude.android.engagement.types

import kotlin.random.Random

/**
 * Factory for creating content objects for engagement nudges.
 * 
 * This factory provides convenience methods for creating common content types
 * with default values.
 */
object ContentFactory {
    
    /**
     * Create an image content block with sensible defaults.
     */
    fun image(
        src: String = "https://placehold.co/600x400.png",
        filename: String? = null,
        size: String? = null
    ): ImageBlock {
        // filename and size stay null unless given; only src defaults, to a placeholder image.
        return ImageBlock(ImageMeta(
            src = src,
            filename = filename,
            size = size
        ))
    }
    
    /**
     * Create a markdown content block.
     */
    fun markdown(value: String): MarkdownBlock {
        return MarkdownBlock(MarkdownMeta(value = value))
    }
    
    /**
     * Create a button content block.
     */
    fun button(
        label: String? = null,
        buttonType: ButtonType = ButtonType.PRIMARY,
        action: Action? = null
    ): ButtonBlock {
        // label and action may stay null; only buttonType has a non-null default, PRIMARY.
        return ButtonBlock(ButtonMeta(
            label = label,
            action = action,
            buttonType = buttonType
        ))
    }
    
    /**
     * Create a survey rating content block.
     */
    fun surveyRating(
        uuid: String = "rating-${Random.nextInt(1000)}",
        type: SurveyRatingType = SurveyRatingType.STARS,
        lowerLabel: String = "Poor",
        upperLabel: String = "Great",
        options: Int = 5,
        emojis: List<String>? = null,
        validation: ValidationConfig? = null,
        conditionalActions: List<NudgeConditionalAction>? = null,
        defaultAction: Action? = null
    ): SurveyRatingBlock {
        // The default uuid is "rating-" plus Random.nextInt(1000), so 0..999, e.g. "rating-42".
        // Pass explicit uuids when blocks must differ.
        return SurveyRatingBlock(
            uuid = uuid,
            meta = SurveyRatingMeta(
                type = type,
                lowerLabel = lowerLabel,
                upperLabel = upperLabel,
                options = options,
                emojis = emojis,
                validation = validation,
                conditionalActions = conditionalActions,
                defaultAction = defaultAction
            )
        )
    }
    
    /**
     * Create a survey text content block.
     */
    fun surveyText(
        uuid: String = "text-${Random.nextInt(1000)}",
        prompt: String,
        type: String = "",
        validation: ValidationConfig? = null
    ): ContentBlock {
        // Only the exact string "short" selects the short variant. The empty default or any other
        // value yields SurveyTextBlock, with the same meta.
        if (type == "short") {
            return SurveyTextShortBlock(
                uuid = uuid,
                meta = SurveyTextMeta(prompt = prompt, validation = validation)
            )
        } else {
            return SurveyTextBlock(
                uuid = uuid,
                meta = SurveyTextMeta(prompt = prompt, validation = validation)
            )
        }
    }
    
    /**
     * Create a survey list content block.
     */
    fun surveyList(
        uuid: String = "list-${Random.nextInt(1000)}",
        options: List<String>,
        listType: String = "single",
        displayType: String = "list",
        isOrderRandom: Boolean = false,
        otherOption: SurveyListOther? = null,
        validation: ValidationConfig? = null,
        conditionalActions: List<NudgeConditionalAction>? = null,
        defaultAction: Action? = null
    ): SurveyListBlock {
        // The default uuid is "list-" plus 0..999, as in
        // the rating and text factories.
        return SurveyListBlock(
            uuid = uuid,
            meta = SurveyListMeta(
                options = options,
                listType = listType,
                displayType = displayType,
                isOrderRandom = isOrderRandom,
                otherOption = otherOption,
                validation = validation,
                conditionalActions = conditionalActions,
                defaultAction = defaultAction
            )
        )
    }

    /**
     * Create a video content block.
     */
    fun video(
        type: String = "url",
        src: String = "https://storage.googleapis.com/gtv-videos-bucket/sample/ForBiggerMeltdowns.mp4"
    ): VideoBlock {
        // With no arguments, type is "url" and src is a public sample video.
        return VideoBlock(VideoMeta(type = type, src = src))
    }
}
