/*
 * Builds a Compose debug panel that shows the current simulated guide or survey and lets the user
 * pick another, over the engagement instance's simulation context. DebugMenuView collects that
 * context as state, derives the simulated nudge from it, and passes the nudge and the state holder
 * down to the private section builders so their remembered values refresh when the context
 * changes. The panel has a tab row, a scrolling column of cards and a bottom Confirm/Cancel bar. A
 * list overlay sits above all of these. Picking a different entry in the overlay stops the
 * engagement debug session and starts a new one for that id before calling onDismiss.
 */
package com.amplitude.android.engagement.ui.debug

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
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme
import java.util.UUID

// Debug panel with guide and survey selection, tabs, and actions.
@Composable
fun DebugMenuView(
    engagement: AmplitudeEngagementImpl,
    onClose: (Boolean) -> Unit,
    onDismiss: (() -> Unit)? = null,
    repositionPinsPeriodically: Boolean = false,
    onPinRepositionToggleChanged: ((Boolean) -> Unit)? = null,
) {
    // collectAsState with no initial value needs a StateFlow, so every new simulation context
    // makes this composable and the sections that read the state recompose.
    val simulationContextState = engagement.simulationContext.collectAsState()
    // Null whenever there is no context or the context has no simulated nudge; every derived value
    // below falls back to a placeholder in that case.
    val simulatedNudge = simulationContextState.value?.simulatedNudge

    // These remembered values survive recomposition but are reset when DebugMenuView leaves
    // composition and is shown again.
    var guidesAndSurveys by remember { mutableStateOf<List<GuideOrSurvey>>(emptyList()) }
    // Holds the id the user has chosen in the list, which can differ from the simulated nudge's id
    // until the new debug session's context arrives.
    var currentVariantId by remember { mutableStateOf<Int?>(null) }
    var showNudgeList by remember { mutableStateOf(false) }

    // Populate guidesAndSurveys
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the list is read once, on the first composition; later changes to
        // allGuidesAndSurveys are not seen while the panel stays shown.
        guidesAndSurveys = engagement.allGuidesAndSurveys
    }

    // Runs again each time the simulated variant id changes, but it only fills currentVariantId
    // while it is still null. For example, a first id of 5 is copied in, and a later pick of 7
    // from the list is not overwritten by context updates.
    LaunchedEffect(simulatedNudge?.variantId) {
        if (currentVariantId == null) {
            currentVariantId = simulatedNudge?.variantId
        }
    }

    // Looks up the chosen id in the loaded list first, then falls back to the simulated nudge's
    // title, then to "Title". Before the list loads it is empty, so the nudge's title is shown.
    val title = guidesAndSurveys.firstOrNull { it.id == currentVariantId }?.title
        ?: simulatedNudge?.title
        ?: "Title"

    var selectedTab by remember { mutableStateOf(DebugTab.DETAILS) }

    // The Box stacks its children, so the bottom button bar and the list overlay are drawn over
    // the scrolling content rather than below it.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .background(DebugTheme.modalBackground),
    ) {
        // TabView
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DebugTheme.mediumGaps)
                        .padding(top = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tab labels keep their natural width on the left, and the trailing weighted
                // Spacer takes whatever width remains in the row.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each tab is clickable on its own and only sets selectedTab; the content
                    // column below reads that value to decide which sections to show.
                    DebugTab.values().forEach { tabOption ->
                        Column(
                            modifier =
                                Modifier
                                    .clickable { selectedTab = tabOption }
                                    .padding(vertical = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = tabOption.title,
                                fontSize = 14.sp,
                                fontWeight = if (selectedTab == tabOption) FontWeight.SemiBold else FontWeight.Normal,
                                color = if (selectedTab == tabOption) DebugTheme.analyticsCorePrimaryBase else DebugTheme.monochromePlus02,
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // The underline is always laid out and is only made transparent when
                            // the tab is not selected, so the labels do not shift when the
                            // selection changes.
                            Box(
                                modifier =
                                    Modifier
                                        .width(48.dp)
                                        .height(2.dp)
                                        .background(if (selectedTab == tabOption) DebugTheme.analyticsCorePrimaryBase else Color.Transparent),
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.weight(1f))
            }

            // weight(1f) gives the scrolling column all height left under the tab row. The 80dp
            // bottom padding lets the last card scroll clear of the overlaid button bar, which is
            // 44dp plus 12dp top and bottom padding, 68dp in all.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(DebugTheme.mediumGaps)
                        .padding(bottom = 80.dp),
            ) {
                // nudgeSection
                DebugSection("GUIDE/SURVEY") {
                    // The title card is shown on every tab; only the DETAILS tab adds the details
                    // and debug cards.
                    InfoCard {
                        debugMenuViewNudgeInfo(
                            showNudgeList = showNudgeList,
                            onToggleShowNudgeList = { showNudgeList = !showNudgeList },
                            title = title,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))

                // debugMenuViewDetailsInfo and debugMenuViewDebugInfo
                if (selectedTab == DebugTab.DETAILS) {
                    // Looked up on each recomposition of the DETAILS tab from the engagement's map
                    // of active nudge view managers, keyed by the simulated variant id.
                    val isGuideActive = engagement.activeNudgeViewManagers.containsKey(simulatedNudge?.variantId)
                    DebugSection("DETAILS") {
                        InfoCard {
                            debugMenuViewDetailsInfo(
                                simulatedNudge = simulatedNudge,
                                simulationContextState = simulationContextState,
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(DebugTheme.mediumGaps))
                    DebugSection("DEBUG") {
                        InfoCard {
                            // Because this card is only composed on the DETAILS tab, leaving that
                            // tab discards its remembered state, including the generated session
                            // id and the switch and reset flags.
                            debugMenuViewDebugInfo(
                                simulatedNudge = simulatedNudge,
                                isGuideActive = isGuideActive,
                                onClose = onClose,
                                engagement = engagement,
                                simulationContextState = simulationContextState,
                                onDismiss = onDismiss,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(DebugTheme.mediumGaps))

                // debugMenuViewAdvancedInfo
                DebugSection("ADVANCED") {
                    InfoCard {
                        debugMenuViewAdvancedInfo(
                            repositionPinsPeriodically = repositionPinsPeriodically,
                            onPinRepositionToggleChanged = onPinRepositionToggleChanged,
                        )
                    }
                }
            }
        }

        // Bottom buttons (Confirm/Cancel)
        Column(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.Start,
        ) {
            // The white background hides the scrolled content under the bar, and the two equal
            // weights give each button half the width minus the 12dp gap.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(horizontal = DebugTheme.mediumGaps, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // onClose gets true from Confirm and false from Cancel; the panel itself takes no
                // other action on either button.
                Button(
                    onClick = { onClose(true) },
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DebugTheme.analyticsCorePrimaryBase, contentColor = Color.White),
                ) {
                    Text(text = "Confirm")
                }
                OutlinedButton(
                    onClick = { onClose(false) },
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.Red),
                    border = BorderStroke(1.dp, DebugTheme.rowBorder),
                ) {
                    Text(text = "Cancel")
                }
            }
        }
        // DebugNudgeListView overlay
        if (showNudgeList) {
            // Composed last inside the Box, so it draws over the tabs and the button bar while
            // showNudgeList is true.
            DebugNudgeListView(
                currentVariantId = currentVariantId,
                guidesAndSurveys = guidesAndSurveys,
                onGuideSelected = { id ->
                    currentVariantId = id
                    val simulatedNudgeLocal = simulationContextState.value?.simulatedNudge
                    if (simulatedNudgeLocal?.variantId != id) {
                        // Reads simulationContextState.value at click time, not the captured
                        // simulatedNudge, so the check uses the latest context. Selecting the id
                        // already being simulated leaves the session alone. Otherwise the old
                        // session is stopped before the new one is started for the chosen id.
                        engagement.stopDebugSession()
                        engagement.startNudgeDebugSession(id)
                        onDismiss?.invoke()
                    }
                },
                onClose = { showNudgeList = false },
            )
        }
    }
}

/**
 * The title row and the Edit button share one toggle callback, so either one opens or closes the
 * list overlay.
 */
@Composable
private fun debugMenuViewNudgeInfo(
    showNudgeList: Boolean,
    onToggleShowNudgeList: () -> Unit,
    title: String,
) {
    // An empty title from the list shows as "Title". A null title never reaches this point because
    // the caller's fallback chain ends in a non-null string.
    InfoRow(
        label = "Title",
        value = title.ifEmpty { "Title" },
        showChevron = true,
        onClick = onToggleShowNudgeList,
    )
    Spacer(modifier = Modifier.height(12.dp))
    Button(
        onClick = onToggleShowNudgeList,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = DebugTheme.analyticsCorePrimary8, contentColor = DebugTheme.analyticsCorePrimaryBase),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            Text(text = "Edit", fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}

@Composable
private fun debugMenuViewDetailsInfo(
    simulatedNudge: Nudge?,
    simulationContextState: State<SimulationContext?>,
) {
    // Both times are recomputed when either the nudge or the context value changes. With no
    // simulated nudge, the placeholder string is shown instead.
    val startTime =
        remember(simulatedNudge, simulationContextState.value) {
            simulatedNudge?.readableStartDateAndTime ?: "00:00 00/00/00"
        }
    val endTime =
        remember(simulatedNudge, simulationContextState.value) {
            simulatedNudge?.readableEndDateAndTime ?: "00:00 00/00/00"
        }
    Column {
        // The status text is fixed. RoundedCornerShape(100) is a percentage, so the background is
        // clipped to a pill with fully rounded ends.
        InfoRow(label = "Status", valueView = {
            Text(
                text = "Published",
                fontSize = 14.sp,
                fontWeight = FontWeight(600),
                color = DebugTheme.surfaceSuccessTxntPlus01,
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(100))
                        .background(DebugTheme.surfaceSuccessBase)
                        .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        })
        // The two equal-weight columns split the row in half, with the divider between the start
        // and end times.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            Column(
                modifier = Modifier.weight(1f).padding(vertical = 12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "From (local)",
                    fontSize = 12.sp,
                    fontWeight = FontWeight(600),
                    color = DebugTheme.monochromePlus01,
                )
                Text(
                    text = startTime,
                    fontSize = 14.sp,
                    fontWeight = FontWeight(600),
                    color = DebugTheme.monochromePlus04,
                )
            }
            VerticalDivider(color = DebugTheme.separatorSubtle, modifier = Modifier.padding(top = 12.dp))
            Column(
                modifier = Modifier.weight(1f).padding(vertical = 12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "To (local)",
                    fontSize = 12.sp,
                    fontWeight = FontWeight(600),
                    color = DebugTheme.monochromePlus01,
                )
                Text(
                    text = endTime,
                    fontSize = 14.sp,
                    fontWeight = FontWeight(600),
                    color = DebugTheme.monochromePlus04,
                )
            }
        }
        InfoRow("Device Status", "Tracking", true)
        // Shows the number of trigger events, for example "3" for three events, or "00" when there
        // is no nudge or its triggerEvents is null.
        InfoRow(label = "Events Set", value = simulatedNudge?.triggerEvents?.size?.toString() ?: "00", showBorder = false)
    }
}

@Composable
private fun debugMenuViewDebugInfo(
    simulatedNudge: Nudge?,
    isGuideActive: Boolean,
    onClose: (Boolean) -> Unit,
    engagement: AmplitudeEngagementImpl,
    simulationContextState: State<SimulationContext?>,
    onDismiss: (() -> Unit)? = null,
) {
    // Computed properties based on simulatedNudge
    val id = remember(simulatedNudge, simulationContextState.value) { simulatedNudge?.variantId?.toString() ?: "00" }

    // Locally generated session ID
    val sessionId =
        remember {
            "localSession-" + UUID.randomUUID().toString().lowercase()
        }

    // The session id above is remembered with no key, so it stays the same while this card is
    // composed. A new UUID is generated whenever the card is composed again, for example after
    // switching away from DETAILS and back.
    Column {
        Row(horizontalArrangement = Arrangement.spacedBy(DebugTheme.mediumGaps)) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "ID:", fontWeight = FontWeight.SemiBold, fontSize = 14.sp, color = DebugTheme.textOnBase)
                Text(text = id, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = DebugTheme.textOnBase)
                Spacer(modifier = Modifier.height(DebugTheme.smallGaps))
                Text(text = "Session ID:", fontWeight = FontWeight.SemiBold, fontSize = 14.sp, color = DebugTheme.textOnBase)
                Text(text = sessionId, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = DebugTheme.textOnBase)
            }
            // The two empty columns take equal weight, which limits the ID column to about a third
            // of the row's width.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.End,
            ) {}
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.End,
            ) {}
        }
        // The switch starts from the nudge's isForceChecked value, read once when it is first
        // composed. Toggling it only changes this local state; no call is made on engagement here.
        InfoRow(
            label = "Simulate Audience Filter",
            value = "",
            showBorder = false,
            valueView = {
                val checked = remember { mutableStateOf(simulatedNudge?.isForceChecked ?: false) }
                Switch(
                    checked = checked.value,
                    onCheckedChange = {
                        checked.value = it
                    },
                )
            },
        )
        Spacer(modifier = Modifier.height(8.dp))
        // After the first click the icon button is replaced by the "Reset" text for as long as
        // this card stays composed. The click handler only sets the local flag.
        InfoRow(
            label = "Reset Cooldowns",
            showBorder = false,
            valueView = {
                val resetClicked = remember { mutableStateOf(false) }
                if (!resetClicked.value) {
                    IconButton(
                        onClick = {
                            resetClicked.value = true
                        },
                        modifier =
                            Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(DebugTheme.monochromePlus08)
                                .size(32.dp),
                        colors =
                            IconButtonDefaults.iconButtonColors(
                                containerColor = DebugTheme.monochromePlus08,
                                contentColor = DebugTheme.monochromePlus03,
                            ),
                    ) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Reset Cooldowns")
                    }
                } else {
                    Text(
                        text = "Reset",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = DebugTheme.textOnBase,
                        modifier =
                            Modifier
                                .height(32.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }
            },
        )
    }
}

@Composable
private fun debugMenuViewAdvancedInfo(
    repositionPinsPeriodically: Boolean,
    onPinRepositionToggleChanged: ((Boolean) -> Unit)?,
) {
    Column {
        // The version shown is a fixed string.
        InfoRow("Native SDK Version", "1.0.0")
        // The local state lets the switch move at once when tapped, and the effect keyed on the
        // parameter overwrites it whenever the caller passes a new value. If
        // onPinRepositionToggleChanged is null, a tap changes only the local state, and the next
        // new value from the caller resets it.
        InfoRow(
            label = "Pins reposition periodically",
            value = "",
            showBorder = false,
            valueView = {
                // Local state for switch, synced with prop/callback
                val checkedState = remember { mutableStateOf(repositionPinsPeriodically) }
                // Sync with prop if externally changed
                LaunchedEffect(repositionPinsPeriodically) {
                    checkedState.value = repositionPinsPeriodically
                }
                Switch(
                    checked = checkedState.value,
                    onCheckedChange = {
                        checkedState.value = it
                        onPinRepositionToggleChanged?.invoke(it)
                    },
                )
            },
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
