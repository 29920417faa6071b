/*
 * Works out and draws the "Trigger" section of a debug panel for one nudge, using its trigger
 * configuration and the SimulationContext. The TriggerView object holds the pure logic. getStatus
 * ranks the context's checks into a DebugStatus, getReadableTrigger turns the trigger
 * configuration into display strings, and getMessage picks a status line from both. The
 * TriggerView composable calls these in that order. It then lists the screen-targeting rules, the
 * temporary-hide rules and, for anchorable steps, the pin selector of the current step.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.SimpleNudgeTriggerType
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.types.TriggerConfig
import com.amplitude.android.engagement.ui.theme.DebugTheme

/**
 * Stateless helpers, kept outside the composable so the status and text logic can be called
 * without Compose.
 */
object TriggerView {

    /**
     * Keyed by the matchType enum's name. Callers fall back to the raw name when a key is absent,
     * so a new match type still shows its bare name.
     */
    val matchTypeLabels: Map<String, String> = mapOf(
        "CONTAINS" to "Screen contains",
        "ENDS_WITH" to "Screen ends with",
        "EXACT" to "Screen matches exactly",
        "PATTERN" to "Screen matches pattern",
        "REGEX" to "Screen matches regex",
        "SIMPLE" to "Screen matches",
        "STARTS_WITH" to "Screen starts with",
    )

    /**
     * A missing context gives ERROR. Targeting, pin and hide failures all give WARNING and win
     * over an unmatched trigger, which gives INFO. Only a context that passes every check gives
     * SUCCESS.
     */
    fun getStatus(simulationContext: SimulationContext?): DebugStatus {
        if (simulationContext == null) return DebugStatus.ERROR

        val passesTargeting = simulationContext.passesPageTargeting
        val passesPinnedElement = simulationContext.passesPinnedElement
        val shouldHide = simulationContext.shouldTemporarilyHide

        // A context that fails screen targeting but also passes the trigger match is still
        // WARNING, because this check runs first.
        if (!passesTargeting || !passesPinnedElement || shouldHide) {
            return DebugStatus.WARNING
        }

        if (!simulationContext.passesTriggerMatch) {
            return DebugStatus.INFO
        }

        return DebugStatus.SUCCESS
    }

    /**
     * Returns the label, an optional detail such as the event name or selector, and an optional
     * waiting text. A null nudge or a null triggerConfig is shown the same as IMMEDIATELY.
     */
    fun getReadableTrigger(nudge: Nudge?): Triple<String, String?, String?> {
        val triggerConfig = nudge?.triggerConfig ?: return Triple("Immediately", null, null)

        return when (triggerConfig) {
            is TriggerConfig.Simple -> when (triggerConfig.type) {
                SimpleNudgeTriggerType.SMART_DELAY -> Triple("Smart delay", null, "Waiting for user activity...")
                SimpleNudgeTriggerType.RAGE_CLICK -> Triple("On rage click", null, "Waiting for user rage click...")
                SimpleNudgeTriggerType.USER_CONFUSION -> Triple("On user confusion", null, "Waiting for user confusion...")
                SimpleNudgeTriggerType.IMMEDIATELY -> Triple("Immediately", null, null)
                SimpleNudgeTriggerType.NONE -> Triple("None", null, "No proactive trigger specified.")
            }
            is TriggerConfig.Event -> Triple("On event tracked", triggerConfig.data.event, "Waiting for event...")
            is TriggerConfig.ElementAppeared -> Triple(
                "When element is visible",
                triggerConfig.data.selector,
                "Waiting for element to become visible...",
            )
            is TriggerConfig.ElementClicked -> Triple(
                "When element is tapped",
                triggerConfig.data.selector,
                "Waiting for element to be tapped...",
            )
            is TriggerConfig.AfterTime -> {
                // For value 5 and unit "minute" this yields "after 5 minutes" and "Triggering
                // after 5m on screen". Any other unit, such as "second", gets the "s" suffix.
                val duration = triggerConfig.data.value
                val unit = triggerConfig.data.unit
                Triple(
                    "Time on screen",
                    "after $duration ${unit}s",
                    "Triggering after $duration${if (unit == "minute") "m" else "s"} on screen",
                )
            }
        }
    }

    /**
     * The Boolean tells the view whether to show the message as waiting. A null result means the
     * view draws no status message.
     */
    fun getMessage(status: DebugStatus, simulationContext: SimulationContext?, nudge: Nudge?): Pair<String?, Boolean>? {
        return when (status) {
            DebugStatus.SUCCESS, DebugStatus.ERROR -> null
            DebugStatus.WARNING -> when {
                // These checks follow getStatus's order, so the first failing condition is the one
                // reported.
                simulationContext?.passesPageTargeting == false -> Pair("Screen targeting failed", false)
                simulationContext?.passesPinnedElement == false -> Pair("Pin target element not visible on this screen", false)
                simulationContext?.shouldTemporarilyHide == true -> Pair("Temporarily hidden", false)
                else -> null
            }
            // The waiting text becomes the title, and isWaiting is true only when that text
            // exists. IMMEDIATELY has none, so it yields (null, false), which the view draws with
            // an empty title. NONE has text, so it still counts as waiting.
            DebugStatus.INFO -> {
                val trigger = getReadableTrigger(nudge)
                Pair(trigger.third, trigger.third != null)
            }
        }
    }
}

/**
 * Both callbacks are optional. When a callback is null, its button still shows but tapping it does
 * nothing.
 */
@Composable
internal fun TriggerView(
    nudge: Nudge?,
    context: SimulationContext?,
    onTriggerAnalyticsEvent: ((Nudge) -> Unit)? = null,
    onTriggerNone: ((Nudge) -> Unit)? = null,
) {
    val status = TriggerView.getStatus(context)
    // The waiting text in the third slot is dropped here and only reaches the view through
    // getMessage.
    val (trigger, triggerDetail) = TriggerView.getReadableTrigger(nudge)

    CollapsibleRow(title = "Trigger", status = status) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // getMessage returns null for SUCCESS anyway. This check also skips the message block
            // and its spacer.
            if (status != DebugStatus.SUCCESS) {
                val message = TriggerView.getMessage(status, context, nudge)
                if (message != null) {
                    val (title, isWaiting) = message
                    StatusMessageView(
                        status = status,
                        title = title ?: "",
                        isWaiting = isWaiting,
                    ) {
                        // Add action buttons based on status
                        if (status == DebugStatus.SUCCESS || status == DebugStatus.INFO) {
                            // For event triggers the user can fire the tracked event by hand
                            // instead of waiting for it.
                            if (status == DebugStatus.INFO && nudge?.triggerConfig is TriggerConfig.Event) {
                                ActionButton(
                                    action = { nudge?.let { onTriggerAnalyticsEvent?.invoke(it) } },
                                    icon = Icons.Default.FlashOn,
                                    description = "Manually trigger event",
                                )
                            }
                        }

                        if (status == DebugStatus.INFO) {
                            val triggerConfig = nudge?.triggerConfig
                            if (triggerConfig is TriggerConfig.Simple &&
                                triggerConfig.type == SimpleNudgeTriggerType.NONE
                            ) {
                                // A trigger of type NONE never fires by itself, so this button is
                                // the only way to show the nudge from this panel.
                                ActionButton(
                                    action = { nudge?.let { onTriggerNone?.invoke(it) } },
                                    icon = Icons.Default.FlashOn,
                                    description = "Manually trigger",
                                )
                            }
                        }
                    }
                    // The gap is added only when a message was drawn, so the trigger heading keeps
                    // its place otherwise.
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }

            // Trigger display
            Text(
                text = "Trigger",
                color = DebugTheme.monochromePlus05,
                fontSize = DebugTheme.fontSizeMedium,
            )
            Spacer(modifier = Modifier.height(DebugTheme.smallGaps / 2))
            StyledLimitText(trigger)
            triggerDetail?.let {
                StyledLimitText(it)
            }

            // Screen conditions block
            nudge?.pageTargeting?.let { pageTargeting ->
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Screen Conditions",
                    color = DebugTheme.monochromePlus05,
                    fontSize = DebugTheme.fontSizeMedium,
                )
                Spacer(modifier = Modifier.height(DebugTheme.smallGaps / 2))

                // An empty config list means there is no screen restriction. A null pageTargeting
                // skips the block entirely.
                if (pageTargeting.configs.isEmpty()) {
                    StyledLimitText("On all screens")
                } else {
                    // Each config is either an include or an exclude rule, so splitting on
                    // isExclude puts every rule in exactly one of the two lists.
                    val matchedConfigs = pageTargeting.configs.filter { !it.isExclude }
                    val excludedConfigs = pageTargeting.configs.filter { it.isExclude }

                    // Matched URLs
                    if (matchedConfigs.isNotEmpty()) {
                        Text(
                            text = "Include on screens where",
                            color = DebugTheme.monochromePlus05,
                            fontSize = DebugTheme.fontSizeMedium,
                        )
                        for (config in matchedConfigs) {
                            // For example, a CONTAINS rule for "checkout" renders as "Screen
                            // contains checkout".
                            val operator = TriggerView.matchTypeLabels[config.matchType.name] ?: config.matchType.name
                            StyledLimitText("$operator ${config.url}")
                        }
                    }

                    // Excluded URLs
                    if (excludedConfigs.isNotEmpty()) {
                        // The spacer separates the two groups only when both are present.
                        if (matchedConfigs.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(4.dp))
                        }
                        Text(
                            text = "Exclude on screens where",
                            color = DebugTheme.monochromePlus05,
                            fontSize = DebugTheme.fontSizeMedium,
                        )
                        for (config in excludedConfigs) {
                            val operator = TriggerView.matchTypeLabels[config.matchType.name] ?: config.matchType.name
                            StyledLimitText("$operator ${config.url}")
                        }
                    }
                }
            }

            nudge?.temporarilyHideTargeting?.let { temporarilyHideTargeting ->
                if (temporarilyHideTargeting.configs.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Temporarily hide if",
                        color = DebugTheme.monochromePlus05,
                        fontSize = DebugTheme.fontSizeMedium,
                    )
                    Spacer(modifier = Modifier.height(DebugTheme.smallGaps / 2))
                    for (config in temporarilyHideTargeting.configs) {
                        // Each row is prefixed with "∌" for an exclude rule or "∋" for an include
                        // rule, so both kinds can share one list.
                        val symbol = if (config.isExclude) "∌" else "∋"
                        val operator = TriggerView.matchTypeLabels[config.matchType.name] ?: config.matchType.name
                        StyledLimitText("$symbol $operator ${config.url}")
                    }
                }
            }

            // Pin target element section
            if (context?.isAnchorableStep() == true) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Pin target element",
                    color = DebugTheme.monochromePlus05,
                    fontSize = DebugTheme.fontSizeMedium,
                )
                Spacer(modifier = Modifier.height(DebugTheme.smallGaps / 2))
                // getOrNull turns an out-of-range step index into null. A non-pin form factor also
                // gives null through the as? cast. In both cases the selector text is empty.
                val stepIndex = context.currentStepIndex
                val selector =
                    nudge?.steps?.getOrNull(stepIndex)?.formFactor?.let {
                        (it as? PinFormFactor)?.anchorSelector?.selector
                    } ?: ""
                StyledLimitText(selector)
            }
        }
    }
}
