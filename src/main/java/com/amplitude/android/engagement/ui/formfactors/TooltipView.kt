/*
 * Places a tooltip marker beside an on-screen anchor view and shows an anchored popup when the
 * marker is tapped. TooltipView reads the step's TooltipFormFactor and sizes the marker. It runs
 * positionTooltip once on entering composition and again on each reposition callback from the
 * NudgeViewManager. positionTooltip writes its result into a shared MutableState, and changes to
 * that state drive recomposition. parsePositioningOffset turns the marker's offset strings into
 * integers, and applyBounds clamps the computed corner to the screen rectangle.
 */
package com.amplitude.android.engagement.ui.formfactors

import android.graphics.Rect
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.IconMarker
import com.amplitude.android.engagement.types.ImageMarker
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.OffsetValue
import com.amplitude.android.engagement.types.PinPointerType
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.types.TooltipPointerType
import com.amplitude.android.engagement.types.TooltipPosition
import com.amplitude.android.engagement.ui.LocalNudgeViewManager
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.formfactors.content.TooltipMarker
import kotlinx.coroutines.launch

// Default marker size in dp
private const val DEFAULT_MARKER_SIZE_DP = 24

/**
 * Parses a positioning offset string to an IntOffset.
 *
 * @param offset The offset value from marker positioning.
 * @return Parsed IntOffset value.
 */
fun parsePositioningOffset(offset: OffsetValue): IntOffset {
    // Each axis falls back to 0 on its own for a non-numeric string, so x "12" and y "abc" give
    // IntOffset(12, 0); any other exception is logged and yields (0, 0).
    return try {
        val x = try {
            offset.x.toInt()
        } catch (_: NumberFormatException) {
            0
        }
        val y = try {
            offset.y.toInt()
        } catch (_: NumberFormatException) {
            0
        }
        IntOffset(x, y)
    } catch (_: Exception) {
        AmplitudeEngagementImpl.logger.error("TooltipView: Error parsing offset")
        IntOffset(0, 0)
    }
}

/**
 * Applies bounds to keep the marker within screen boundaries.
 */
fun applyBounds(offset: IntOffset, bounds: Rect): IntOffset {
    // coerceIn is inclusive at both ends and throws IllegalArgumentException if left exceeds right
    // or top exceeds bottom; with bounds 0..360, x = -10 becomes 0 and x = 400 becomes 360.
    val x = offset.x.coerceIn(bounds.left, bounds.right)
    val y = offset.y.coerceIn(bounds.top, bounds.bottom)
    return IntOffset(x, y)
}

/**
 * Positions the tooltip based on the anchor view and positioning settings.
 */
private suspend fun positionTooltip(
    manager: NudgeViewManager,
    selector: String,
    factor: TooltipFormFactor,
    markerSize: IntSize,
    screenWidthDp: Int,
    screenHeightDp: Int,
    positionState: MutableState<IntOffset?>
) {
    // Only the first view matching the selector is used; if none matches, the state is set to null
    // so the marker disappears.
    val bounds = manager.findViewsWithSelector(selector).getOrNull(0)
    if (bounds == null) {
        positionState.value = null
        return
    }

    val positioning = factor.marker.positioning
    val offsetValue = parsePositioningOffset(positioning.offset)

    // The x offset moves the marker away from the anchor on both sides. For example, take an
    // anchor with left 100, top 200 and height 40, a 24x24 marker and offset (8, 0). LEFT gives x
    // = 100 - 24 - 8 = 68 and y = 200 + 20 + 0 - 12 = 208.
    val newPosition: IntOffset? = when (positioning.position) {
        TooltipPosition.LEFT -> {
            // Place marker to the left of the anchor, vertically center aligned
            IntOffset(
                x = bounds.left - markerSize.width - offsetValue.x,
                y = bounds.top + (bounds.height() / 2) + offsetValue.y - (markerSize.height / 2)
            )
        }
        TooltipPosition.RIGHT -> {
            // Place marker to the right of the anchor, vertically center aligned
            IntOffset(
                x = bounds.right + offsetValue.x,
                y = bounds.top + (bounds.height() / 2) + offsetValue.y - (markerSize.height / 2)
            )
        }
        else -> null
    }

    // Apply bounds to keep marker on screen
    newPosition?.let { offset ->
        val boundedOffset = applyBounds(
            offset,
            Rect(0, 0, screenWidthDp, screenHeightDp)
        )
        // Only the top-left corner is clamped, against the screen size in dp. For any position
        // other than LEFT or RIGHT, newPosition is null, this assignment is skipped, and the
        // previous value stays.
        positionState.value = boundedOffset
    }
}

/**
 * TooltipView renders a tooltip UI for the step:
 * - Marker (icon/image) positioned relative to anchor
 * - Optional popup bubble when the marker is clicked
 */
@Composable
fun TooltipView(
    nudge: Nudge,
    step: NudgeStep
) {
    val context = LocalContext.current
    val viewManager = LocalNudgeViewManager.current

    // A step whose form factor is not a tooltip renders nothing.
    val factor = step.formFactor as? TooltipFormFactor ?: return
    // The selector inside anchorSelector takes precedence over the plain anchor value.
    val anchor = factor.anchorSelector?.selector ?: factor.anchor

    val configuration = context.resources.configuration
    // Screen size is in dp, the same unit the marker offset is applied in below.
    val screenWidthDp = configuration.screenWidthDp
    val screenHeightDp = configuration.screenHeightDp

    // Get marker dimensions
    val marker = factor.marker
    val markerWidth = when (marker) {
        is IconMarker -> marker.width ?: DEFAULT_MARKER_SIZE_DP
        is ImageMarker -> marker.width ?: DEFAULT_MARKER_SIZE_DP
        else -> DEFAULT_MARKER_SIZE_DP
    }
    // Height is read from the width field as well, so markerSize is square; a width of 32 gives
    // 32x32.
    val markerHeight = when (marker) {
        is IconMarker -> marker.width ?: DEFAULT_MARKER_SIZE_DP
        is ImageMarker -> marker.width ?: DEFAULT_MARKER_SIZE_DP
        else -> DEFAULT_MARKER_SIZE_DP
    }
    val markerSize = IntSize(markerWidth, markerHeight)

    // Survives recomposition; it stays null until positioning first finds the anchor.
    val markerPosition = remember { mutableStateOf<IntOffset?>(null) }
    val isPopupVisible = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Position the marker based on anchor view and positioning settings
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once per entry into composition with the values captured
        // then.
        positionTooltip(viewManager, anchor, factor, markerSize, screenWidthDp, screenHeightDp, markerPosition)
    }

    // Reposition whenever the view manager repositions nudges
    DisposableEffect(Unit) {
        // positionTooltip suspends, so each callback launches it on the composition's scope. The
        // returned unsubscribe is called on dispose so that callbacks stop after the view leaves
        // composition.
        val unsubscribe = viewManager.onRepositionNudges {
            scope.launch {
                positionTooltip(viewManager, anchor, factor, markerSize, screenWidthDp, screenHeightDp, markerPosition)
            }
        }
        onDispose {
            unsubscribe()
        }
    }

    // Nothing, including the popup, is drawn until a position exists.
    markerPosition.value?.let { position ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset(0.dp, 0.dp)
        ) {
            // Marker rendering with absolute positioning
            Box(
                modifier = Modifier.offset(
                    position.x.toFloat().dp,
                    position.y.toFloat().dp
                )
            ) {
                // Each tap flips the popup's visibility.
                TooltipMarker(
                    marker = marker,
                    onMarkerClicked = {
                        isPopupVisible.value = !isPopupVisible.value
                    }
                )
            }

            if (isPopupVisible.value) {
                val pointer = factor.pointer
                // Only an ARROW pointer maps to a pin pointer; any other or missing pointer gives
                // null.
                val pointerType = when (pointer?.type) {
                    TooltipPointerType.ARROW -> PinPointerType.ARROW
                    else -> null
                }
                // Define anchor rect based on marker position
                val targetRect = Rect(
                    position.x,
                    position.y,
                    position.x + markerSize.width,
                    position.y + markerSize.height
                )
                // The popup anchors to the marker's own rectangle, not the anchor view; position
                // (68, 208) with a 24x24 marker gives Rect(68, 208, 92, 232). Closing the popup
                // resets the toggle.
                AnchoredContentForTargetRect(
                    nudge = nudge,
                    step = step,
                    pointerType = pointerType,
                    targetRect = targetRect,
                    onClose = { isPopupVisible.value = false }
                )
            }
        }
    }
}
