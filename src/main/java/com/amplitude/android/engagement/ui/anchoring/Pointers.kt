package com.amplitude.android.engagement.ui.anchoring

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.ui.formfactors.PIN_POINTER_GAP_DP
import com.amplitude.android.engagement.ui.formfactors.PinNudgePosition
import com.amplitude.android.engagement.ui.theme.NudgeTheme

private const val ARROW_HALF_WIDTH_DP = 10f
private const val BEACON_SIZE_DP = 16f
private const val BEACON_PULSES = 3

/**
 * A triangle on the card's edge that faces the target, pointing at its centre. The modifier
 * places the card's top-left corner; nothing is drawn without a position.
 */
@Composable
fun ArrowPointer(position: PinNudgePosition?, nudgeSize: IntSize, modifier: Modifier = Modifier) {
    position ?: return
    val color = NudgeTheme.theme.backgroundPrimaryColor
    val borderColor = NudgeTheme.theme.borderPrimaryColor
    Canvas(modifier = modifier.size(nudgeSize.width.dp, nudgeSize.height.dp)) {
        val half = ARROW_HALF_WIDTH_DP.dp.toPx()
        val tipX = ((position.target.x - position.pos.x).dp.toPx()).coerceIn(half, size.width - half)
        val edgeY = if (position.isBelowTarget) 1f else size.height - 1f
        val tipY = if (position.isBelowTarget) -(PIN_POINTER_GAP_DP - 2).dp.toPx() else size.height + (PIN_POINTER_GAP_DP - 2).dp.toPx()
        val path = Path().apply {
            moveTo(tipX - half, edgeY)
            lineTo(tipX, tipY)
            lineTo(tipX + half, edgeY)
            close()
        }
        drawPath(path, color)
        drawLine(borderColor, Offset(tipX - half, edgeY), Offset(tipX, tipY), 1.dp.toPx())
        drawLine(borderColor, Offset(tipX, tipY), Offset(tipX + half, edgeY), 1.dp.toPx())
    }
}

/**
 * A dot in the theme's beacon colour, pulsing a few times, on the target's centre; tapping it runs onClick
 * (the pin shows or hides its card). The modifier places the card's top-left corner.
 */
@Composable
fun BeaconPointerPositioned(
    position: PinNudgePosition?,
    nudgeSize: IntSize,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    position ?: return
    val beacon = NudgeTheme.theme.beacon
    // A few pulses, then the dot stays (an endless animation kept the Robolectric host from ever idling).
    val pulse = remember { Animatable(1f) }
    LaunchedEffect(Unit) {
        repeat(BEACON_PULSES) {
            pulse.snapTo(1f)
            pulse.animateTo(2f, tween(1200, easing = LinearEasing))
        }
    }
    val x = (position.target.x - position.pos.x - BEACON_SIZE_DP / 2).dp
    val y = (position.target.y - position.pos.y - BEACON_SIZE_DP / 2).dp
    Box(modifier = modifier.offset(x, y).size(BEACON_SIZE_DP.dp)) {
        Box(
            Modifier.size(BEACON_SIZE_DP.dp).scale(pulse.value).alpha(2f - pulse.value)
                .background(beacon.backgroundColor.copy(alpha = 0.4f), CircleShape),
        )
        Box(
            Modifier.size(BEACON_SIZE_DP.dp).background(beacon.backgroundColor, CircleShape)
                .clickable(onClick = onClick),
        )
    }
}
