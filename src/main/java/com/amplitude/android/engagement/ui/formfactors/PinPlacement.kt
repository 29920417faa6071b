package com.amplitude.android.engagement.ui.formfactors

import android.content.Context
import android.graphics.Rect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.quickjs.wrapper.QuickJSContext
import kotlinx.coroutines.delay

/** A point in dp. */
data class DpPoint(val x: Float, val y: Float)

/**
 * Where a pinned card goes, in dp of the window: pos is its top-left corner, isBelowTarget tells
 * on which side of the target it sits, and target is the target's centre (for the pointers).
 */
data class PinNudgePosition(
    val pos: DpPoint,
    val isBelowTarget: Boolean,
    val target: DpPoint,
)

/** The gap between target and card, where the arrow goes. */
internal const val PIN_POINTER_GAP_DP = 12f
private const val PIN_SCREEN_MARGIN_DP = 8f

/**
 * Places a card of cardSize below the target when it fits above the bottom edge, else above it
 * when it fits there, else below; horizontally centred on the target, and kept on screen (a target
 * that leaves no room on either side, such as a whole-screen view, gets the card over its bottom).
 */
internal fun placePinNudge(target: Rect, cardSize: IntSize, screenWidth: Float, screenHeight: Float): PinNudgePosition {
    val width = cardSize.width.toFloat()
    val height = cardSize.height.toFloat()
    val x = (target.exactCenterX() - width / 2).coerceAtMost(screenWidth - width - PIN_SCREEN_MARGIN_DP).coerceAtLeast(PIN_SCREEN_MARGIN_DP)
    val fitsBelow = target.bottom + PIN_POINTER_GAP_DP + height <= screenHeight - PIN_SCREEN_MARGIN_DP
    val fitsAbove = target.top - PIN_POINTER_GAP_DP - height >= PIN_SCREEN_MARGIN_DP
    val below = fitsBelow || !fitsAbove
    val y = (if (below) target.bottom + PIN_POINTER_GAP_DP else target.top - PIN_POINTER_GAP_DP - height)
        .coerceAtMost(screenHeight - height - PIN_SCREEN_MARGIN_DP).coerceAtLeast(PIN_SCREEN_MARGIN_DP)
    return PinNudgePosition(DpPoint(x, y), below, DpPoint(target.exactCenterX(), target.exactCenterY()))
}

/**
 * The work ContextManager.evaluate runs to place a pin: the card's measured size (the theme's
 * popover width while unmeasured) against the target, within the window's size in dp.
 */
internal fun pinNudgePositionEvaluator(
    context: Context,
    theme: Theme,
    step: NudgeStep,
    targetRect: Rect,
    nudgeSize: MutableState<IntSize>,
    pinNudgePosition: MutableState<PinNudgePosition?>,
): (QuickJSContext) -> Unit = { _ ->
    val metrics = context.resources.displayMetrics
    val size = nudgeSize.value.takeIf { it != IntSize.Zero } ?: IntSize(theme.maxContentWidth(step).toInt(), 0)
    pinNudgePosition.value = placePinNudge(targetRect, size, metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density)
}

/** How long a pin waits for its target to come back before it closes. */
internal const val PIN_TARGET_GRACE_MS = 3000L

/**
 * Closes a pin whose target is gone, after a grace period in which a found target cancels this.
 */
internal suspend fun closeNudgeWithoutTarget(
    engagement: AmplitudeEngagementImpl,
    nudge: Nudge,
) {
    delay(PIN_TARGET_GRACE_MS)
    AmplitudeEngagementImpl.logger.debug { "Pin target not found; closing nudge ${nudge.variantId}" }
    engagement.closeNudgeWithoutReactivation(nudge)
}
