/*
 * Defines the debug menu's tabs and draws the bodies of the Logs and Setup tabs from the DebugRows
 * pieces. The Logs tab collects DebugLogsCaptureCoordinator.logs as Compose state, so each new
 * list of lines recomposes it. The Setup tab reads the engagement object and the optional
 * simulation context on each composition, and shows placeholders when the context or its user is
 * null.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.ContextManager
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme
import com.amplitude.android.engagement.util.debug.DebugLogsCaptureCoordinator

/**
 * title is the label shown for the tab.
 */
enum class DebugTab(val title: String) {
    DETAILS("Details"),
    LOGS("Logs"),
    SETUP("Setup"),
}

/** The JS core's console lines kept since the overlay showed, newest last. */
@Composable
internal fun DebugLogsTabContent() {
    // collectAsState turns the log flow into state, so every new value redraws the list below.
    val lines by DebugLogsCaptureCoordinator.logs.collectAsState()
    DebugSection(title = "LOGS") {
        InfoCard {
            // With no lines, a single placeholder row is shown, and the loop below then draws
            // nothing.
            if (lines.isEmpty()) {
                SelectableRow("No logs yet")
            }
            // Each line is composed eagerly inside the card's Column, with no lazy list, so every
            // kept line is composed at once.
            lines.forEach { line ->
                Text(
                    line,
                    modifier = Modifier.padding(horizontal = DebugTheme.smallGaps, vertical = 2.dp),
                    color = DebugTheme.monochromePlus05,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
    }
}

/** The SDK's setup: API key, SDK, and the previewing user with their properties. */
@Composable
internal fun DebugSetupTabContent(engagement: AmplitudeEngagementImpl, simulationContext: SimulationContext?) {
    DebugSection(title = "SDK") {
        InfoCard {
            DebugInfoRow("API key", engagement.apiKey)
            DebugHorizontalDivider()
            DebugInfoRow("SDK", "${engagement.platform.rawValue} ${ContextManager.SDK_VERSION}")
        }
    }
    Spacer(Modifier.height(DebugTheme.mediumGaps))
    DebugSection(title = "USER") {
        InfoCard {
            // A missing user shows "No user", while a missing device ID shows "-".
            DebugInfoRow("User ID", simulationContext?.endUser?.userId ?: "No user")
            DebugHorizontalDivider()
            DebugInfoRow("Device ID", simulationContext?.endUser?.deviceId ?: "-")
            DebugHorizontalDivider()
            // An empty map is passed when the context or its user is missing.
            UserPropertiesRow(simulationContext?.endUser?.userProperties ?: emptyMap())
        }
    }
}
