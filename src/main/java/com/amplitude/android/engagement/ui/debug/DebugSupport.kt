/*
 * Draws the debug menu's support overlays, a short menu and a bug report form, each as a panel at
 * the bottom over a dimmed backdrop. buildDebugSupportContext copies details from the engagement
 * object and the simulation context into a DebugSupportContext. Its summary() text is shown in the
 * form and appended to the message that is sent. The form and the close logic share
 * DebugBugReportUnsavedState through a composition local. The form sets hasUnsavedText as the user
 * types and clears it on send, when the text is handed to the system share chooser.
 */
package com.amplitude.android.engagement.ui.debug

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.ContextManager
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme

/** Which support overlay is drawn over the debug menu. */
enum class DebugSupportOverlay { None, Menu, BugReport }

/**
 * Whether the bug report holds text not yet sent; showCloseForSheetDismiss raises the confirm
 * dialog, and pendingAfterClose is the close that waits for it.
 */
class DebugBugReportUnsavedState {
    /**
     * All three fields are Compose state, so any composable that reads them recomposes when they
     * change.
     */
    var hasUnsavedText by mutableStateOf(false)
    var showCloseForSheetDismiss by mutableStateOf(false)
    var pendingAfterClose: (() -> Unit)? by mutableStateOf(null)
}

/**
 * Readers outside any provider get an instance made by the default factory rather than a shared
 * one, so the form and the code that checks for unsaved text need a common provider to see the
 * same flags.
 */
val LocalDebugBugReportUnsavedState: ProvidableCompositionLocal<DebugBugReportUnsavedState> =
    staticCompositionLocalOf { DebugBugReportUnsavedState() }

/** What a bug report says about the preview it was written in. */
data class DebugSupportContext(
    val apiKey: String,
    val sdkVersion: String,
    val platform: String,
    val userId: String?,
    val deviceId: String?,
    val screen: String?,
    val nudgeTitle: String,
    val nudgeId: String,
    val nudgeStep: String,
) {
    /**
     * Builds four lines joined by "\n" with no trailing newline, and each null shows as "-"; for
     * example, userId "u1" with a null deviceId gives "User: u1, device: -".
     */
    fun summary(): String =
        listOf(
            "Guide/survey: $nudgeTitle (id $nudgeId), step $nudgeStep",
            "Screen: ${screen ?: "-"}",
            "User: ${userId ?: "-"}, device: ${deviceId ?: "-"}",
            "SDK: $platform $sdkVersion, API key: $apiKey",
        ).joinToString("\n")
}

/**
 * When simulationContext is null, userId, deviceId and screen are all null, so the summary shows
 * "-" for each of them.
 */
internal fun buildDebugSupportContext(
    engagement: AmplitudeEngagementImpl,
    simulationContext: SimulationContext?,
    selectedNudgeTitle: String,
    nudgeId: String,
    nudgeStep: String,
): DebugSupportContext =
    DebugSupportContext(
        apiKey = engagement.apiKey,
        sdkVersion = ContextManager.SDK_VERSION,
        platform = engagement.platform.rawValue,
        userId = simulationContext?.endUser?.userId,
        deviceId = simulationContext?.endUser?.deviceId,
        screen = simulationContext?.screen,
        nudgeTitle = selectedNudgeTitle,
        nudgeId = nudgeId,
        nudgeStep = nudgeStep,
    )

@Composable
private fun SupportPanel(content: @Composable () -> Unit) {
    // The dark backdrop at 30% alpha fills the screen, and BottomCenter pins the panel to the
    // bottom edge.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(DebugTheme.modalBackground, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .clickable(enabled = false) {}
                .padding(DebugTheme.mediumGaps),
            verticalArrangement = Arrangement.spacedBy(DebugTheme.smallGaps),
        ) { content() }
    }
}

/** The support menu: report a bug, or close. */
@Composable
internal fun DebugSupportMenuView(onDismiss: () -> Unit, onOpenBugReport: () -> Unit) {
    SupportPanel {
        Text("Support", color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium, fontWeight = FontWeight.SemiBold)
        InfoCard {
            // The click modifiers are passed into SelectableRow, which applies them before its
            // padding, so each whole row is tappable.
            SelectableRow("Report a bug", Modifier.clickable(onClick = onOpenBugReport), showChevron = true)
            SelectableRow("Close", Modifier.clickable(onClick = onDismiss), topDivider = true)
        }
    }
}

/**
 * The bug report: a description and the preview's details, sent through the device's e-mail or
 * share apps (there is no report service). Typed text counts as unsaved until it is sent.
 */
@Composable
internal fun DebugBugReportView(context: DebugSupportContext, onBack: () -> Unit, onFinish: () -> Unit) {
    val unsaved = LocalDebugBugReportUnsavedState.current
    val androidContext = LocalContext.current
    // The typed text lives only while this view stays in composition; going back and opening the
    // form again starts with an empty field.
    var text by remember { mutableStateOf("") }
    SupportPanel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            Text("Report a bug", color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium, fontWeight = FontWeight.SemiBold)
        }
        OutlinedTextField(
            value = text,
            onValueChange = {
                text = it
                unsaved.hasUnsavedText = it.isNotBlank()
            },
            modifier = Modifier.fillMaxWidth().height(120.dp),
            placeholder = { Text("What went wrong?") },
        )
        // The same summary is appended to the sent text, so the user sees here what will be
        // attached.
        StyledLimitText(context.summary())
        Button(
            onClick = {
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Engagement bug report: ${context.nudgeTitle}")
                    putExtra(Intent.EXTRA_TEXT, "$text\n\n${context.summary()}")
                }
                androidContext.startActivity(Intent.createChooser(send, "Send bug report").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                unsaved.hasUnsavedText = false
                onFinish()
            },
            enabled = text.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = DebugTheme.analyticsCorePrimaryBase),
        ) { Text("Send") }
    }
}
