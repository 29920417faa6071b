/*
 * Builds the debug menu's visual pieces as Compose functions styled from DebugTheme: sections hold
 * InfoCards, cards hold rows, and rows are split by DebugHorizontalDivider. Taps are passed out
 * through callbacks or through a modifier the caller supplies. The only state kept here is
 * CollapsibleRow's expanded flag. Both StatusMessageView overloads draw inside the private
 * StatusBox, which picks its background from the status.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.ui.theme.DebugTheme

/*
 * The row kit of the debug menu: sections, cards, rows, the status boxes and the floating button.
 */

/** A section: its title in small capitals above its content. */
@Composable
internal fun DebugSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The title is drawn as passed, with no change of case, so callers supply the casing; the
        // tabs pass "LOGS", "SDK" and "USER".
        Text(title, color = DebugTheme.monochromePlus02, fontSize = DebugTheme.fontSizeSmall, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.size(DebugTheme.smallGaps))
        content()
    }
}

/** A white card with a border around rows. */
@Composable
internal fun InfoCard(content: @Composable ColumnScope.() -> Unit) {
    // One shape serves both the background and the 1dp border, so the fill and the outline follow
    // the same rounded corners; the border comes after the background, so it is drawn on top of
    // the fill.
    val shape = RoundedCornerShape(DebugTheme.smallGaps)
    Column(
        modifier = Modifier.fillMaxWidth().background(DebugTheme.rowBackground, shape).border(1.dp, DebugTheme.rowBorder, shape),
        content = content,
    )
}

/**
 * Every separator inside the cards goes through this function, so they all share one colour.
 */
@Composable
internal fun DebugHorizontalDivider() {
    HorizontalDivider(color = DebugTheme.separatorSubtle)
}

/** A row of text that can be tapped (the modifier carries the click), with an optional chevron. */
@Composable
internal fun SelectableRow(
    text: String,
    modifier: Modifier = Modifier,
    showChevron: Boolean = false,
    topDivider: Boolean = false,
) {
    // The divider is emitted before the Row and outside it, so it spans the full column above the
    // row; the support menu uses it to split "Report a bug" from "Close".
    if (topDivider) DebugHorizontalDivider()
    // The caller's modifier comes before the padding, so a clickable passed in covers the whole
    // padded row, not just the text.
    Row(
        modifier = modifier.fillMaxWidth().padding(DebugTheme.mediumGaps),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text all the width left over after the chevron, which pushes the
        // chevron to the right edge.
        Text(text, modifier = Modifier.weight(1f), color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
        if (showChevron) {
            // The description is null because the chevron is decorative and the row's text already
            // labels it.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = DebugTheme.monochromePlus02)
        }
    }
}

/** A label and its value, the value in the given colour (semibold when emphasized). */
@Composable
internal fun DebugInfoRow(
    label: String,
    value: String,
    emphasized: Boolean = false,
    color: Color = DebugTheme.monochromePlus05,
) {
    // The label keeps its natural width; the value takes the remaining width and is end-aligned,
    // so a long value wraps inside that space.
    Row(modifier = Modifier.fillMaxWidth().padding(DebugTheme.mediumGaps), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = DebugTheme.monochromePlus02, fontSize = DebugTheme.fontSizeMedium)
        Spacer(Modifier.width(12.dp))
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = color,
            fontSize = DebugTheme.fontSizeMedium,
            fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.End,
        )
    }
}

/** A label with a value text or a value view, optionally tappable, with a border below. */
@Composable
internal fun InfoRow(
    label: String,
    value: String = "",
    showBorder: Boolean = true,
    showChevron: Boolean = false,
    onClick: (() -> Unit)? = null,
    valueView: (@Composable () -> Unit)? = null,
) {
    // The click is disabled when onClick is null, so rows without a handler show no ripple and
    // ignore taps; it sits before the padding, so the padded area reacts too.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = onClick != null) { onClick?.invoke() }.padding(DebugTheme.mediumGaps),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = DebugTheme.monochromePlus02, fontSize = DebugTheme.fontSizeMedium)
        // The weighted spacer pushes the value and chevron to the end; in DebugInfoRow the value
        // itself takes the weight instead.
        Spacer(Modifier.weight(1f))
        // When valueView is given, it replaces the value text and the value string is ignored.
        if (valueView != null) valueView() else Text(value, color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
        if (showChevron) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = DebugTheme.monochromePlus02)
    }
    // The divider is drawn after the row by default; the last row of a card can pass showBorder =
    // false so no line sits against the card's bottom edge.
    if (showBorder) DebugHorizontalDivider()
}

/** A titled row with its status icon; tapping it shows or hides its content. */
@Composable
internal fun CollapsibleRow(title: String, status: DebugStatus, content: @Composable () -> Unit) {
    // remember keeps the flag only while the row stays in composition; each time the row enters
    // composition it starts collapsed.
    var expanded by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(DebugTheme.mediumGaps),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The status's name is read out as the icon's description, and its colour tints the
            // icon.
            Icon(status.icon, contentDescription = status.name, tint = status.color, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(DebugTheme.smallGaps))
            Text(title, modifier = Modifier.weight(1f), color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = if (expanded) "Collapse" else "Expand",
                tint = DebugTheme.monochromePlus02,
            )
        }
        // The content is composed only while the row is expanded, so any state inside it is
        // dropped when the row collapses.
        if (expanded) {
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = DebugTheme.mediumGaps).padding(bottom = DebugTheme.mediumGaps)) {
                content()
            }
        }
    }
}

/**
 * WARNING gets the notice background, and every other status shares the informative one; the
 * children are spaced half a small gap apart.
 */
@Composable
private fun StatusBox(status: DebugStatus, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(if (status == DebugStatus.WARNING) DebugTheme.alertNoticeMinus02 else DebugTheme.alertInformativeMinus02, RoundedCornerShape(DebugTheme.smallGaps))
            .padding(DebugTheme.smallGaps),
        verticalArrangement = Arrangement.spacedBy(DebugTheme.smallGaps / 2),
        content = content,
    )
}

/** A status message with a button under it. */
@Composable
internal fun StatusMessageView(status: DebugStatus, message: String, button: @Composable () -> Unit) {
    // The message and the button stack vertically, and the message takes the status colour.
    StatusBox(status) {
        Text(message, color = status.color, fontSize = DebugTheme.fontSizeSmall)
        button()
    }
}

/** A status title (with an hourglass while it waits for something) and action buttons. */
@Composable
internal fun StatusMessageView(status: DebugStatus, title: String, isWaiting: Boolean, actions: @Composable () -> Unit) {
    StatusBox(status) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The hourglass and its 4dp spacer appear only while waiting; otherwise the title
            // starts at the left edge.
            if (isWaiting) {
                Icon(Icons.Filled.HourglassEmpty, contentDescription = "Waiting", tint = status.color, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
            }
            Text(title, color = status.color, fontSize = DebugTheme.fontSizeSmall)
        }
        actions()
    }
}

/**
 * An outlined button showing a 16dp icon and a small label; the icon has no description because
 * the label beside it names the action.
 */
@Composable
internal fun ActionButton(action: () -> Unit, icon: ImageVector, description: String) {
    OutlinedButton(onClick = action, border = BorderStroke(1.dp, DebugTheme.rowBorder)) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = DebugTheme.monochromePlus05)
        Spacer(Modifier.width(4.dp))
        Text(description, color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeSmall)
    }
}

/**
 * Draws small secondary text, such as the pin hint here and the bug report's summary.
 */
@Composable
internal fun StyledLimitText(text: String) {
    Text(text, color = DebugTheme.monochromePlus02, fontSize = DebugTheme.fontSizeSmall)
}

/** The switch that repositions pins every few seconds while debugging. */
@Composable
internal fun PinDebuggingView(repositionPinsPeriodically: Boolean, onPinRepositionToggleChanged: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(DebugTheme.mediumGaps), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Reposition pins periodically", color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
            // The five seconds appear only in this text; the view itself just reports switch
            // changes.
            StyledLimitText("Finds pin targets again every 5 seconds")
        }
        // The switch is controlled: it shows repositionPinsPeriodically and changes only when the
        // caller updates that value from the callback.
        Switch(checked = repositionPinsPeriodically, onCheckedChange = onPinRepositionToggleChanged)
    }
}

/** The floating button: a 50dp circle ringed in the status colour, showing the status icon. */
@Composable
internal fun FloatingDebugButton(
    statusColor: Color,
    debugStatus: DebugStatus,
    modifier: Modifier = Modifier,
    onToggleDebugMenu: () -> Unit,
) {
    // The caller's modifier comes before the 8dp padding, so any positioning the caller applies
    // moves the padded box as a whole.
    Box(modifier = modifier.padding(8.dp), contentAlignment = Alignment.Center) {
        // The click is attached to the sized circle only, so taps in the surrounding 8dp padding
        // do not toggle the menu.
        Box(
            modifier = Modifier
                .size(DebugTheme.debugButtonSize)
                .background(DebugTheme.rowBackground, CircleShape)
                .border(DebugTheme.debugButtonBorderSize, statusColor, CircleShape)
                .clickable(onClick = onToggleDebugMenu),
            contentAlignment = Alignment.Center,
        ) {
            // statusColor tints both the ring and the icon, while debugStatus only chooses the
            // icon; the two come separately from the caller.
            Icon(debugStatus.icon, contentDescription = "Engagement debug menu", tint = statusColor)
        }
    }
}
