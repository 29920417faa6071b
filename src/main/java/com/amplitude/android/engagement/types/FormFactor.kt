/*
 * Describes how a step is placed on screen as a sealed type chosen by its "type" tag. Every
 * subclass repeats the shared layout and alignment fields with the same defaults. Pins and
 * tooltips also name a host element and describe their pointer or marker. Markers form their own
 * tagged hierarchy, so a tooltip's marker is decoded by its own "type" tag.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How a step is put on screen, encoded with its "type" tag. Every form factor carries the layout
 * and alignment fields.
 */
@Serializable
sealed class FormFactor {
    /**
     * Never null: each subclass defaults it to CLASSIC when the JSON omits it.
     */
    abstract val layout: NudgeStepLayout
    /**
     * These four stay null unless the JSON sets them; each subclass leaves the default choice to
     * whatever reads them.
     */
    abstract val textAnimation: String?
    abstract val titleAlignment: ContentAlignment?
    abstract val contentAlignment: ContentAlignment?
    abstract val mediaPosition: String?
}

/**
 * Layouts are decoded by constant name, for example "HORIZONTAL".
 */
@Serializable
enum class NudgeStepLayout { CLASSIC, HORIZONTAL, VERTICAL }

@Serializable
enum class ContentAlignment { START, CENTER, END }

/**
 * Outside taps do not close the modal unless canClickOutsideToClose is set.
 */
@Serializable
@SerialName("modal")
data class ModalFormFactor(
    val canClickOutsideToClose: Boolean = false,
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
    override val mediaPosition: String? = null,
) : FormFactor()

/**
 * Adds nothing to the shared fields.
 */
@Serializable
@SerialName("popover")
data class PopoverFormFactor(
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
    override val mediaPosition: String? = null,
) : FormFactor()

/**
 * Like the popover, it adds nothing to the shared fields.
 */
@Serializable
@SerialName("banner")
data class BannerFormFactor(
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
    override val mediaPosition: String? = null,
) : FormFactor()

/** A card pinned to the host element that [anchorSelector] names. */
@Serializable
@SerialName("pin")
data class PinFormFactor(
    val anchorSelector: AnchorSelector? = null,
    val pointer: PinPointer = PinPointer(),
    val isOpenByDefault: Boolean = true,
    val isShowingMask: Boolean = false,
    val canClickOutsideToClose: Boolean = false,
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
    override val mediaPosition: String? = null,
) : FormFactor() {
    // Null when anchorSelector is absent, so callers must handle a pin with no target.
    val selector: String? get() = anchorSelector?.selector
}

/**
 * A wrapper object, so the JSON nests the selector string one level down.
 */
@Serializable
data class AnchorSelector(val selector: String)

/**
 * The type stays null when the JSON omits it.
 */
@Serializable
data class PinPointer(val type: PinPointerType? = null)

@Serializable
enum class PinPointerType { ARROW, BEACON }

/** A marker beside the host element [anchor]; tapping it opens the step. */
@Serializable
@SerialName("tooltip")
data class TooltipFormFactor(
    val anchor: String,
    val anchorSelector: AnchorSelector? = null,
    val category: String = "tooltip",
    val pointer: TooltipPointer? = null,
    val marker: Marker = IconMarker(),
    val content: Content? = null,
    override val layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
    override val textAnimation: String? = null,
    override val titleAlignment: ContentAlignment? = null,
    override val contentAlignment: ContentAlignment? = null,
    override val mediaPosition: String? = null,
) : FormFactor()

/**
 * Its only type is ARROW, and the tooltip's pointer itself may be null.
 */
@Serializable
data class TooltipPointer(val type: TooltipPointerType? = null)

@Serializable
enum class TooltipPointerType { ARROW }

/**
 * Holds an optional description string.
 */
@Serializable
data class Content(val description: String? = null)

/**
 * A second tagged hierarchy. Its "image" tag does not clash with ImageBlock's, because each sealed
 * base has its own subclasses.
 */
@Serializable
sealed class Marker {
    abstract val width: Int?
    abstract val positioning: MarkerPositioning
}

/**
 * The tooltip's default marker, with no width and the default positioning.
 */
@Serializable
@SerialName("icon")
data class IconMarker(
    override val width: Int? = null,
    override val positioning: MarkerPositioning = MarkerPositioning(),
) : Marker()

/**
 * Unlike the icon marker, it needs src in the JSON.
 */
@Serializable
@SerialName("image")
data class ImageMarker(
    val src: String,
    override val width: Int? = null,
    override val positioning: MarkerPositioning = MarkerPositioning(),
) : Marker()

/**
 * By default the marker sits to the RIGHT of the anchor with a "0","0" offset.
 */
@Serializable
data class MarkerPositioning(
    val position: TooltipPosition = TooltipPosition.RIGHT,
    val offset: OffsetValue = OffsetValue(),
)

/**
 * Positions are decoded by constant name, for example "ABOVE".
 */
@Serializable
enum class TooltipPosition { LEFT, RIGHT, ABOVE, BELOW }

/** Offsets in dp, as strings ("-16"); anything that is no integer counts as 0. */
@Serializable
data class OffsetValue(val x: String = "0", val y: String = "0")
