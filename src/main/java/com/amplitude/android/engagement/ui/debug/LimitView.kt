/*
 * Builds the "Limits" section of a debug panel for one nudge. The LimitView composable gets a
 * status from the LimitView object, using the simulation context and whether the nudge is
 * rendering. It turns the nudge's first cooldown limit into readable text. For any status other
 * than SUCCESS, it asks getMessage for a message to show with a reset button that calls
 * restartAction. It then lists the stop-showing rules and, when a cooldown exists, the cooldown
 * text. The status is computed once per composition and used by both the header and the message
 * branch.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeCooldownLimit
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme

/**
 * The limits' status: ERROR without a simulation, SUCCESS while the nudge shows, WARNING when the
 * user snoozed it or is in its cooldown, else SUCCESS.
 */
object LimitView {
    fun getStatus(simulationContext: SimulationContext?, isNudgeRendering: Boolean): DebugStatus =
        when {
            // The null check comes first so the later branches can read simulationContext without
            // safe calls, and a rendering nudge wins over any snooze or cooldown failure.
            simulationContext == null -> DebugStatus.ERROR
            isNudgeRendering -> DebugStatus.SUCCESS
            !simulationContext.passesSnoozedConditions || !simulationContext.passesCooldown -> DebugStatus.WARNING
            else -> DebugStatus.SUCCESS
        }
}

/**
 * A cooldown as text (limit), and the message shown when it stops the nudge.
 */
internal data class ReadableCooldown(val limit: String, val message: String?)

@Composable
internal fun LimitView(
    nudge: Nudge?,
    simulationContext: SimulationContext?,
    isNudgeRendering: Boolean,
    restartAction: () -> Unit,
) {
    val status = LimitView.getStatus(simulationContext, isNudgeRendering)
    val readableCooldown = getReadableCooldown(nudge)

    CollapsibleRow(
        title = "Limits",
        status = status,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Only WARNING can produce a message here, because getMessage returns null for ERROR.
            // A missing simulation therefore shows the red header but no message box.
            if (status != DebugStatus.SUCCESS) {
                val message = getMessage(
                    status,
                    readableCooldown,
                    simulationContext,
                )

                // A null message skips both the message box with its reset button and the spacer
                // that follows it.
                if (message != null) {
                    StatusMessageView(
                        status = status,
                        message = message,
                        button = {
                            ActionButton(
                                action = restartAction,
                                icon = Icons.Default.Undo,
                                description = "Reset User History",
                            )
                        },
                    )
                    Spacer(Modifier.height(8.dp))
                }
            }

            Text(
                "Limit",
                color = DebugTheme.monochromePlus05,
                fontSize = DebugTheme.fontSizeMedium,
            )

            Spacer(Modifier.height(DebugTheme.smallGaps / 2))

            // Both values are nullable, so the `== true` checks below treat a missing nudge, a
            // missing lifecycle config or a missing flag as false.
            val stopIfCompleted = nudge?.lifecycleConfig?.stopShowingIfCompleted
            val stopIfDismissed = nudge?.lifecycleConfig?.stopShowingIfDismissed

            if (stopIfCompleted == true || stopIfDismissed == true) {
                Column(
                    modifier = Modifier
                        .background(
                            Color.White,
                            RoundedCornerShape(DebugTheme.smallGaps),
                        ).padding(DebugTheme.smallGaps),
                ) {
                    if (stopIfCompleted == true) {
                        StyledLimitText(text = "Stop showing when completed")
                        // The spacer goes between the two lines only when both flags are set.
                        if (stopIfDismissed == true) {
                            Spacer(Modifier.height(DebugTheme.smallGaps))
                        }
                    }
                    if (stopIfDismissed == true) {
                        StyledLimitText(text = "Stop showing when dismissed")
                    }
                }
            } else {
                StyledLimitText(text = "No limits")
            }

            // This compares against the exact text that getReadableCooldown returns when there is
            // no cooldown, so changing that text there would break this check.
            if (readableCooldown.limit != "No limit") {
                Spacer(Modifier.height(DebugTheme.smallGaps))
                Text(
                    "Cooldown",
                    color = DebugTheme.monochromePlus05,
                    fontSize = DebugTheme.fontSizeMedium,
                )

                Spacer(Modifier.height(DebugTheme.smallGaps / 2))
                StyledLimitText(text = readableCooldown.limit)
            }
        }
    }
}

private fun getReadableCooldown(nudge: Nudge?): ReadableCooldown {
    // Only the first cooldown limit is read. A null nudge, a null config, or a null or empty list
    // gives null.
    val cooldownLimit: NudgeCooldownLimit? = nudge?.lifecycleConfig?.cooldownLimits?.firstOrNull()

    val max = cooldownLimit?.max

    // A limit with a null max is shown as "No limit".
    return if (cooldownLimit != null && max != null) {
        val times = if (max > 1) "times" else "time"
        // For example, max 3, periodCount 2 and period "day" give "Show a max of 3 times per 2
        // days". Max 1 and periodCount 1 with "week" give "Show a max of 1 time per week". A null
        // period gives "unknown period" whatever periodCount is.
        val period = if (cooldownLimit.period != null && cooldownLimit.periodCount != null && cooldownLimit.periodCount > 1) {
            "${cooldownLimit.periodCount} ${cooldownLimit.period}s"
        } else {
            cooldownLimit.period ?: "unknown period"
        }

        ReadableCooldown(
            limit = "Show a max of $max $times per $period",
            message = "User has exceeded limit",
        )
    } else {
        ReadableCooldown(
            limit = "No limit",
            message = null,
        )
    }
}

private fun getMessage(
    status: DebugStatus,
    readableCooldown: ReadableCooldown,
    simulationContext: SimulationContext?,
): String? =
    when (status) {
        DebugStatus.SUCCESS,
        DebugStatus.ERROR,
        DebugStatus.INFO,
        -> null
        DebugStatus.WARNING -> {
            when {
                // Snoozing is checked before cooldown, so it wins when both fail. A null context
                // never equals false, so it skips both branches.
                simulationContext?.passesSnoozedConditions == false -> {
                    "User has snoozed this"
                }
                simulationContext?.passesCooldown == false -> {
                    "User has already interacted with this"
                }
                // Falls back to "User has exceeded limit" whenever the nudge has a readable
                // cooldown limit.
                readableCooldown.message != null -> {
                    readableCooldown.message
                }
                else -> null
            }
        }
    }
