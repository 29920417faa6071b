/*
 * Renders an in-app debug panel for engagement nudges and provides two helpers that fire a chosen
 * nudge on demand. DebugMenuView collects the engine's simulation context as Compose state, loads
 * the guide and survey list once, and derives the selected title, id and step text shown in the
 * tabs and passed to the bug report. A tab bar switches between details, logs and setup content,
 * and a footer reports Show or Hide through onClose. A picker modal restarts the debug session
 * when a different nudge is chosen, and a support overlay state, shared through a composition
 * local, steps between the support menu and the bug report. triggerAnalyticsEvent and triggerNone
 * each check the nudge's trigger config, build a payload, call onDismiss and then hand the payload
 * to the engine.
 */
package com.amplitude.android.engagement.ui.debug

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.R
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimpleNudgeTriggerType
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.types.Trigger
import com.amplitude.android.engagement.types.TriggerConfig
import com.amplitude.android.engagement.types.TriggerData
import com.amplitude.android.engagement.types.TriggerEventOverrides
import com.amplitude.android.engagement.types.TriggerEventPayload
import com.amplitude.android.engagement.types.TriggerSource
import com.amplitude.android.engagement.types.TriggerSourceProperties
import com.amplitude.android.engagement.types.TriggerSourceType
import com.amplitude.android.engagement.types.TriggerType
import com.amplitude.android.engagement.ui.theme.DebugTheme
import kotlinx.serialization.json.JsonElement

/**
 * Holds which support overlay is open, so a provider higher in the tree can share or reset the
 * same state with this view; without a provider, readers get the state built by the default
 * factory, which starts at None.
 */
val LocalDebugSupportOverlayState: ProvidableCompositionLocal<MutableState<DebugSupportOverlay>> =
    compositionLocalOf<MutableState<DebugSupportOverlay>> {
        mutableStateOf(DebugSupportOverlay.None)
    }

@Composable
fun DebugMenuView(
    engagement: AmplitudeEngagementImpl,
    onClose: (Boolean) -> Unit,
    onDismiss: (() -> Unit)? = null,
    repositionPinsPeriodically: Boolean = false,
    onPinRepositionToggleChanged: ((Boolean) -> Unit)? = null,
) {
    // Observe simulation context
    val simulationContext by engagement.simulationContext.collectAsState()
    // Null whenever there is no simulation context or it has no simulated nudge, and every value
    // derived below falls back to a placeholder in that case.
    val simulatedNudge = simulationContext?.simulatedNudge

    // Fetch all nudges/guides
    var guidesAndSurveys by remember { mutableStateOf<List<GuideOrSurvey>>(emptyList()) }

    // Store current variant ID in state for immediate updates
    var currentVariantId by remember { mutableStateOf<Int?>(null) }

    // Show nudge list modal
    var showNudgeList by remember { mutableStateOf(false) }

    // Shared support overlay (menu + bug report)
    val supportOverlay = LocalDebugSupportOverlayState.current

    // Keyed on Unit, so the list is read once each time this view enters composition; later
    // changes to the engine's list are not picked up until the view is recreated.
    LaunchedEffect(Unit) {
        guidesAndSurveys = engagement.getAllGuidesAndSurveys()
    }

    // Initialize currentVariantId when simulatedNudge becomes available
    LaunchedEffect(simulatedNudge?.variantId) {
        // Seeds the selection only while it is still null, so a pick made in the list is not
        // overwritten when the simulated nudge's variant id later changes.
        if (currentVariantId == null) {
            currentVariantId = simulatedNudge?.variantId
        }
    }

    // Prepare context for support overlays
    val selectedNudgeTitle =
        guidesAndSurveys.firstOrNull { it.id == currentVariantId }?.title
            ?: simulatedNudge?.title ?: "Title"
    // Prefers the locally picked id, which changes at once on selection, over the simulated
    // nudge's id, then "-" when neither exists.
    val nudgeId = currentVariantId?.toString() ?: simulatedNudge?.variantId?.toString() ?: "-"
    val nudgeStep =
        simulatedNudge?.let {
            // currentStepIndex is zero-based and is shown one-based; index 1 of a three-step nudge
            // reads "2 of 3", and a null index shows as step 1.
            val idx = (simulationContext?.currentStepIndex ?: 0) + 1
            "$idx of ${it.steps.size}"
        } ?: "-"
    // Rebuilt on every recomposition from the current title, id and step, so the bug report always
    // sees the values on screen; it is only consumed by the BugReport overlay.
    val context =
        buildDebugSupportContext(
            engagement = engagement,
            simulationContext = simulationContext,
            selectedNudgeTitle = selectedNudgeTitle,
            nudgeId = nudgeId,
            nudgeStep = nudgeStep,
        )

    // Selected tab
    var selectedTab by remember { mutableStateOf(DebugTab.DETAILS) }

    // Children stack in declaration order: the tab column first, then the footer aligned to the
    // bottom, then the picker and support overlays drawn over both; the 80dp bottom padding on the
    // tab content keeps its last items from ending up under the footer.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .background(DebugTheme.modalBackground),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Tab bar and support button
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DebugTheme.mediumGaps)
                        .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tabs appear in the enum's declaration order, and each is selected by tapping
                    // its label column.
                    for (tab in DebugTab.values()) {
                        Column(
                            modifier =
                                Modifier
                                    .clickable { selectedTab = tab }
                                    .padding(vertical = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = tab.title,
                                color =
                                    if (selectedTab == tab) {
                                        // The selected tab uses the primary color and semibold
                                        // weight, while the others use the muted color and normal
                                        // weight.
                                        DebugTheme.analyticsCorePrimaryBase
                                    } else {
                                        DebugTheme.monochromePlus02
                                    },
                                fontSize = DebugTheme.fontSizeSmall,
                                fontWeight = if (selectedTab == tab) FontWeight.SemiBold else FontWeight.Normal,
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // Underline indicator: every tab reserves the same 48 by 2 dp bar,
                            // painted only for the selected tab, so switching tabs does not shift
                            // the layout.
                            Box(
                                modifier =
                                    Modifier
                                        .width(48.dp)
                                        .height(2.dp)
                                        .background(
                                            if (selectedTab == tab) {
                                                DebugTheme.analyticsCorePrimaryBase
                                            } else {
                                                Color.Transparent
                                            },
                                        ),
                            )
                        }
                    }
                }

                // Takes up all remaining width so the support button sits at the far end of the
                // row.
                Spacer(modifier = Modifier.weight(1f))
                // Support menu button
                IconButton(
                    onClick = { supportOverlay.value = DebugSupportOverlay.Menu },
                    modifier = Modifier.size(40.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Email,
                        contentDescription = "Debug support",
                    )
                }
            }

            // Tab content
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(all = DebugTheme.mediumGaps)
                        .padding(bottom = 80.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Exhaustive over the tab values; only the details tab receives the close, dismiss
                // and pin-reposition callbacks, and its picker request just sets showNudgeList.
                when (selectedTab) {
                    DebugTab.DETAILS ->
                        DebugDetailsTabContent(
                            engagement = engagement,
                            context = simulationContext,
                            currentNudgeTitle = selectedNudgeTitle,
                            repositionPinsPeriodically = repositionPinsPeriodically,
                            onOpenGuideSurveyPicker = { showNudgeList = true },
                            onClose = onClose,
                            onDismiss = onDismiss,
                            onPinRepositionToggleChanged = onPinRepositionToggleChanged,
                        )
                    DebugTab.LOGS -> DebugLogsTabContent()
                    DebugTab.SETUP -> {
                        DebugSetupTabContent(
                            engagement = engagement,
                            simulationContext = simulationContext,
                        )
                    }
                }
            }
        }

        // Footer buttons
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
        ) {
            // Show calls onClose(true) and Hide calls onClose(false); both buttons have weight 1f,
            // so each takes half the row width minus the 12dp gap.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(
                            horizontal = DebugTheme.mediumGaps,
                            vertical = 12.dp,
                        ),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Show button
                Button(
                    onClick = { onClose(true) },
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = DebugTheme.analyticsCorePrimaryBase,
                            contentColor = Color.White,
                        ),
                ) {
                    Icon(
                        Icons.Default.Visibility,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("Show")
                }

                // Hide button
                OutlinedButton(
                    onClick = { onClose(false) },
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            contentColor = DebugTheme.alertErrorBase,
                        ),
                    border = BorderStroke(1.dp, DebugTheme.alertErrorBase),
                ) {
                    Icon(
                        Icons.Default.VisibilityOff,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("Hide")
                }
            }
        }

        // Nudge/guide picker list modal
        if (showNudgeList) {
            // Selection updates currentVariantId first, so the title and id derived above change
            // on the next recomposition even before the engine's simulation context catches up.
            DebugNudgeListView(
                currentVariantId = currentVariantId,
                guidesAndSurveys = guidesAndSurveys,
                onSelect = { variantId ->
                    // Update current variant ID immediately for UI feedback
                    currentVariantId = variantId

                    // Only restart session if selecting a different nudge/survey
                    val simVariant = simulationContext?.simulatedNudge?.variantId
                    if (simVariant == null || variantId != simVariant) {
                        // The running session is stopped before the new one starts, and this
                        // happens only when the pick differs from the simulated variant or nothing
                        // is simulated; for example, simulating 12 and picking 12 only updates the
                        // local id, while picking 15 restarts the session and dismisses.
                        engagement.stopDebugSession()
                        engagement.startNudgeDebugSession(variantId)
                        // Dismiss only when actually changing simulation
                        onDismiss?.invoke()
                    }
                },
                onDismiss = { showNudgeList = false },
            )
        }

        // Support overlays rendered on top of main modal
        when (supportOverlay.value) {
            // None draws nothing, leaving the main panel fully visible.
            DebugSupportOverlay.None -> Unit
            DebugSupportOverlay.Menu -> {
                DebugSupportMenuView(
                    onDismiss = { supportOverlay.value = DebugSupportOverlay.None },
                    onOpenBugReport = { supportOverlay.value = DebugSupportOverlay.BugReport },
                )
            }
            // From the bug report, back returns to the menu, while finish goes back to the main
            // panel and calls onDismiss.
            DebugSupportOverlay.BugReport ->
                DebugBugReportView(
                    context = context,
                    onBack = { supportOverlay.value = DebugSupportOverlay.Menu },
                    onFinish = {
                        supportOverlay.value = DebugSupportOverlay.None
                        onDismiss?.invoke()
                    },
                )
        }
    }
}

/**
 * Fires a nudge whose trigger is an analytics event as if that event had just been tracked,
 * forcing it to show; nudges with no config or any other config type are ignored without a
 * callback.
 */
fun triggerAnalyticsEvent(
    engagement: AmplitudeEngagementImpl,
    nudge: Nudge?,
    onDismiss: () -> Unit,
) {
    // A null nudge or a null trigger config returns before onDismiss, so the caller's panel stays
    // open.
    val triggerConfig = nudge?.triggerConfig ?: return
    if (triggerConfig is TriggerConfig.Event) {
        // Uses the configured event name with empty event properties, and forceShow asks the
        // engine to show the nudge even where its usual display conditions would not be met.
        val payload =
            TriggerEventPayload(
                directedTrigger =
                    Trigger(
                        type = TriggerType.ANALYTICS_EVENT,
                        data = TriggerData(triggerConfig.data.event, emptyMap()),
                    ),
                source =
                    TriggerSource(
                        type = TriggerSourceType.TRIGGER,
                        properties =
                            TriggerSourceProperties(
                                triggerType = TriggerType.ANALYTICS_EVENT,
                            ),
                    ),
                overrides = TriggerEventOverrides(forceShow = true),
            )
        // onDismiss runs before the trigger is sent, so the caller's dismissal is requested before
        // the nudge is handed to the engine.
        onDismiss()
        engagement.sendDirectedTrigger(nudge, payload)
    }
}

/**
 * Force-shows a nudge whose trigger type is NONE, which has no event to wait for; unlike
 * triggerAnalyticsEvent it names the nudge by variant id, and every early exit is logged.
 */
fun triggerNone(
    engagement: AmplitudeEngagementImpl,
    nudge: Nudge?,
    onDismiss: () -> Unit,
) {
    AmplitudeEngagementImpl.logger.debug("triggerNone called with nudge: ${nudge?.title}")
    val triggerConfig = nudge?.triggerConfig
    // Accepts only a Simple config of type NONE; an Event config, any other Simple type, or a null
    // nudge or config is rejected after logging the values checked.
    if (nudge == null || triggerConfig !is TriggerConfig.Simple ||
        triggerConfig.type != SimpleNudgeTriggerType.NONE
    ) {
        AmplitudeEngagementImpl.logger.debug(
            "triggerNone validation failed - nudge: $nudge, triggerConfig: $triggerConfig, type: ${(triggerConfig as? TriggerConfig.Simple)?.type}",
        )
        return
    }
    // Builds a DIRECT trigger from a DEBUG source keyed to the nudge's variant id, with no
    // forceShow override, unlike the analytics event payload.
    val payload =
        TriggerEventPayload(
            nudgeId = nudge.variantId,
            directedTrigger = Trigger(type = TriggerType.DIRECT),
            source = TriggerSource(type = TriggerSourceType.DEBUG),
        )
    AmplitudeEngagementImpl.logger.debug("triggerNone calling forceTriggerSingleNudge with payload: $payload")
    // As in triggerAnalyticsEvent, the dismiss callback runs before the engine is asked to show
    // the nudge, here through forceTriggerSingleNudge rather than sendDirectedTrigger.
    onDismiss()
    engagement.forceTriggerSingleNudge(nudge, payload)
}

// Lists the user properties sorted by key, with an expandable detail list and a copy button.
@Composable
internal fun UserPropertiesRow(userProperties: Map<String, JsonElement>) {
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    // remember keeps the expanded state across recompositions but not across configuration
    // changes.
    var isExpanded by remember { mutableStateOf(false) }
    // Sorted by key on every recomposition so the count, the detail list and the copied text all
    // share one order.
    val sorted = userProperties.entries.sortedBy { it.key }

    // Tapping is disabled for an empty map, so isExpanded can't be toggled when there is nothing
    // to show.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = sorted.isNotEmpty()) { isExpanded = !isExpanded },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DebugTheme.mediumGaps),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Properties",
                color = DebugTheme.monochromePlus02,
                fontSize = DebugTheme.fontSizeMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives this group the width left after the title and spacer. The count
            // text's own weight makes it shrink first, so the chevron and copy button stay
            // visible.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    if (sorted.isEmpty()) "None" else "${sorted.size} properties",
                    modifier = Modifier.weight(1f),
                    color = DebugTheme.monochromePlus05,
                    fontSize = DebugTheme.fontSizeMedium,
                    textAlign = TextAlign.End,
                )
                if (sorted.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = if (isExpanded) "Collapse" else "Expand",
                        modifier = Modifier.size(16.dp),
                        tint = DebugTheme.monochromePlus02,
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Copies one "key: value" line per property in sorted order. Values use
                // JsonElement.toString(), so strings keep their JSON quotes (plan: "pro"). An
                // empty map copies "No properties". The button handles its own tap, so copying
                // does not also toggle the list.
                IconButton(
                    onClick = {
                        val text =
                            if (sorted.isEmpty()) "No properties"
                            else sorted.joinToString("\n") { "${it.key}: ${it.value}" }
                        clipboardManager.setText(AnnotatedString(text))
                        Toast.makeText(context, "Copied!", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.size(24.dp),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.copyicon),
                        tint = Color.Black,
                        contentDescription = "Copy properties",
                    )
                }
            }
        }
        // isExpanded is not reset when the map becomes empty, so this also checks sorted;
        // otherwise a stale true would show an empty detail panel.
        if (isExpanded && sorted.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(DebugTheme.rowBackground.copy(alpha = 0.5f))
                    .padding(horizontal = DebugTheme.mediumGaps),
                verticalArrangement = Arrangement.Top,
            ) {
                sorted.forEach { entry ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(
                            text = entry.key,
                            color = DebugTheme.monochromePlus02,
                            fontSize = 13.sp,
                        )
                        // Values are limited to one line and clipped, while keys may wrap, so a
                        // long JSON value never pushes rows apart.
                        Text(
                            text = entry.value.toString(),
                            color = DebugTheme.monochromePlus05,
                            fontSize = 13.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
