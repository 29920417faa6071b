/*
 * Two @Preview composables that render TooltipView inside NudgeTheme from hand-built Nudge and
 * NudgeStep values instead of the factories. Both use the same nudge, anchor string, arrow pointer
 * and icon marker. They differ only in the marker's position, its offset strings and the content
 * description.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.types.Content
import com.amplitude.android.engagement.types.EntryCondition
import com.amplitude.android.engagement.types.IconMarker
import com.amplitude.android.engagement.types.MarkerPositioning
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.OffsetValue
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.types.TooltipPointer
import com.amplitude.android.engagement.types.TooltipPointerType
import com.amplitude.android.engagement.types.TooltipPosition
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Marker position LEFT, with two plain-number offset strings and the description "Info".
 */
@Composable
@Preview
fun TooltipClassicPreview() {
    NudgeTheme {
        // Only the fields these previews need are set on Nudge, NudgeStep and TooltipFormFactor;
        // the rest take their defaults. The entry condition has eventType "random" and an empty
        // selector list.
        TooltipView(
            nudge = Nudge(
                name = "Getting Started",
                entryCondition = EntryCondition(
                    eventType = "random",
                    selector = emptyList()
                )
            ),
            step = NudgeStep(
                formFactor = TooltipFormFactor(
                    anchor = "bottomRow.centerText",
                    category = "tooltip",
                    pointer = TooltipPointer(type = TooltipPointerType.ARROW),
                    marker = IconMarker(
                        positioning = MarkerPositioning(
                            position = TooltipPosition.LEFT,
                            offset = OffsetValue("-16", "0")
                        )
                    ),
                    content = Content(description = "Info")
                )
            )
        )
    }
}

/**
 * Marker position BELOW. The first offset is a percentage string, "0%", and the second a plain
 * "-16", so this preview pairs a percent offset with a plain one.
 */
@Composable
@Preview
fun TooltipVerticalPreview() {
    NudgeTheme {
        TooltipView(
            nudge = Nudge(
                name = "Getting Started",
                entryCondition = EntryCondition(
                    eventType = "random",
                    selector = emptyList()
                )
            ),
            step = NudgeStep(
                formFactor = TooltipFormFactor(
                    anchor = "bottomRow.centerText",
                    category = "tooltip",
                    pointer = TooltipPointer(type = TooltipPointerType.ARROW),
                    marker = IconMarker(
                        positioning = MarkerPositioning(
                            position = TooltipPosition.BELOW,
                            offset = OffsetValue("0%", "-16")
                        )
                    ),
                    content = Content(description = "Bottom Tooltip")
                )
            )
        )
    }
}
