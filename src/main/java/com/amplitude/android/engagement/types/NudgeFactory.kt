/*
 * Builds Nudge and NudgeStep values from a few arguments and fills the rest with fixed values. The
 * step factories pass only title, content and mediaPosition, and every other step and form factor
 * field keeps its default.
 */
package com.amplitude.android.engagement.types

/**
 * Sample nudges and steps for the layout previews.
 */
object NudgeFactory {
    /**
     * Every nudge built here shares variantId 0 and flag key "preview". Omitting steps gives one
     * default NudgeStep.
     */
    fun create(title: String = "Nudge", steps: List<NudgeStep> = listOf(NudgeStep())): Nudge = Nudge(
        title = title,
        variantId = 0,
        steps = steps,
        flagKey = "preview",
        showStepCounter = false,
        isDismissible = true,
        isSnoozable = false,
        snoozeLabel = "",
        type = NudgeType.GUIDE,
        variant = "on",
    )
}

/**
 * Modal and popover steps differ only in the form factor they carry.
 */
object NudgeStepFactory {
    /**
     * Only mediaPosition reaches the form factor; layout, alignments and canClickOutsideToClose
     * keep their defaults.
     */
    fun createModalStep(title: String = "", content: List<ContentBlock> = emptyList(), mediaPosition: String? = null): NudgeStep =
        NudgeStep(title = title, content = content, formFactor = ModalFormFactor(mediaPosition = mediaPosition))

    fun createPopoverStep(title: String = "", content: List<ContentBlock> = emptyList(), mediaPosition: String? = null): NudgeStep =
        NudgeStep(title = title, content = content, formFactor = PopoverFormFactor(mediaPosition = mediaPosition))
}
