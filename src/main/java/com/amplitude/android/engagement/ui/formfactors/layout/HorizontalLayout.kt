/*
 * Lays out a nudge step horizontally. A close control is pinned to the top end corner, over a row
 * that holds a padded text column and, when the step's content includes an image or video block, a
 * media pane on one side of it. The pane goes on the left only when the form factor's
 * mediaPosition equals "left"; any other value puts it on the right. The supplied components
 * object renders every slot, and this file only arranges them. Two previews build sample popover
 * and modal steps and render them at a fixed height.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.amplitude.android.engagement.types.ButtonType
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.ImageBlock
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.VideoBlock
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Horizontal layout for popover and modal steps
 * Features: media on the left or right of the text column, close button in the top end corner
 */
@Composable
internal fun MediaContainer(
    components: NudgeLayoutComponents,
    modifier: Modifier = Modifier,
) {
    // Only the top-end and bottom-end corners are rounded, by 6dp, and that happens whichever side
    // the pane is placed on.
    Box(
        modifier =
            modifier
                .fillMaxHeight()
                .clip(RoundedCornerShape(topEnd = 6.dp, bottomEnd = 6.dp)),
    ) { components.Media(Modifier.fillMaxHeight()) }
}

/**
 * Width split: with media present, the pane and the text column both have weight 1, so each gets
 * half the row. With no image or video block, the column takes the full width.
 */
@Composable
internal fun HorizontalLayout(
    step: NudgeStep,
    components: NudgeLayoutComponents,
    modifier: Modifier = Modifier,
) {
    // The minimum height keeps the nudge at least 20dp tall even when every slot renders nothing.
    Box(modifier = modifier.defaultMinSize(minHeight = 20.dp)) {
        // Close is emitted before the row, so it would normally sit under it. The zIndex of 10
        // draws it on top, which keeps it visible over media that reaches the top end corner.
        components.Close(
            modifier =
                Modifier
                    .align(Alignment.TopEnd)
                    .zIndex(10f),
        )

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
        ) {
            // Media Left
            if (step.content.any { it is ImageBlock || it is VideoBlock } && step.formFactor.mediaPosition == "left") {
                // The same media check is repeated below with the opposite position test, so
                // exactly one pane appears when media exists.
                MediaContainer(components, Modifier.weight(1f))
            }

            // The 16dp padding is applied inside the weighted width, so the text sits inset from
            // the media edge and the close corner.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(16.dp),
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) { components.Header() }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
                    // Markdown text is capped at two lines to fit the horizontal form.
                    components.Markdown(
                        maxLines = 2,
                    )
                }
                components.Survey()
                // SpaceBetween pushes the first and last action to opposite ends of the row, and
                // the row centres them vertically.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    components.Actions()
                }
                components.Footer()
            }

            // Media Right
            if (step.content.any { it is ImageBlock || it is VideoBlock } && step.formFactor.mediaPosition != "left") {
                // For example, mediaPosition "right", or any string other than "left", lands here.
                MediaContainer(components, Modifier.weight(1f))
            }
        }
    }
}

/**
 * Previews
 */
@Preview(name = "Horizontal Popover Nudge", showBackground = true)
@Composable
fun HorizontalPopoverPreview() {
    // No mediaPosition is passed here, so the preview shows whatever position the factory defaults
    // to.
    val step =
        NudgeStepFactory.createPopoverStep(
            title = "Popover Nudge",
            content = listOf(
                ContentFactory.markdown("In excepteur ullamco ipsum ad Lorem labore tempor."),
                ContentFactory.image(),
                ContentFactory.button("Get started"),
                ContentFactory.button("Maybe later", buttonType = ButtonType.SECONDARY),
            ),
        )

    NudgeTheme {
        // The fixed 300dp height gives the fillMaxHeight modifiers inside the layout a bounded
        // height to fill.
        Box(modifier = Modifier.height(300.dp)) {
            // The components are built from the same step with a no-op close handler, so pressing
            // close in the preview does nothing.
            HorizontalLayout(
                step = step,
                components = NudgeLayoutComponents(NudgeFactory.create(), step, onClose = {}),
            )
        }
    }
}

@Preview(name = "Horizontal Modal Nudge", showBackground = true)
@Composable
fun HorizontalModalPreview() {
    // Passing "left" exercises the left-media branch, in contrast to the popover preview.
    val step =
        NudgeStepFactory.createModalStep(
            title = "Modal Nudge",
            content = listOf(
                ContentFactory.markdown("In excepteur ullamco ipsum ad Lorem labore tempor."),
                ContentFactory.image(),
                ContentFactory.button("Get started"),
                ContentFactory.button("Maybe later", buttonType = ButtonType.SECONDARY),
            ),
            mediaPosition = "left",
        )

    NudgeTheme {
        Box(modifier = Modifier.height(300.dp)) {
            HorizontalLayout(
                step = step,
                components = NudgeLayoutComponents(NudgeFactory.create(), step, onClose = {}),
            )
        }
    }
}
