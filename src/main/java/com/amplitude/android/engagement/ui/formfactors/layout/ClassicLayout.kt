/*
 * Draws one nudge step as a stacked card. A close control floats over a padded box that holds two
 * parts: a scrollable column with the header, markdown, survey and media, then a column with the
 * actions and the footer. ClassicLayout reads only the step's form-factor alignments and content
 * blocks, plus the nudge's step-counter flag, and hands all drawing to NudgeLayoutComponents. The
 * two previews build a sample popover step and a sample modal step and render each inside
 * NudgeTheme.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonType
import com.amplitude.android.engagement.types.ContentAlignment
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.MarkdownBlock
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * With isCarousel true, the close control and the footer are left out, and the scroll section is
 * made to fill its weighted share of the height.
 */
@Composable
internal fun ClassicLayout(step: NudgeStep, components: NudgeLayoutComponents, modifier: Modifier = Modifier, isCarousel: Boolean = false) {
    Box {
        if (!isCarousel) {
            // The close control sits in the corner opposite the title: END title alignment puts it
            // at TopStart, and any other alignment puts it at TopEnd. Later Box children draw on
            // top, so without zIndex 10 the content box declared after it would cover it.
            components.Close(modifier = Modifier.align(if (step.formFactor.titleAlignment == ContentAlignment.END) Alignment.TopStart else Alignment.TopEnd).zIndex(10f))
        }
        // The caller's modifier goes on this inner box, not the outer one. The box keeps at least
        // 20dp of height even when every section renders nothing.
        Box(modifier =
                modifier
                    .defaultMinSize(minHeight = 20.dp)
                    .padding(NudgeTheme.theme.padding.dp),
        ) {
            Column {
                // This column is weighted, so it is measured after the action column and gets only
                // the height that is left. Its content then scrolls instead of pushing the actions
                // away. In carousel mode fill is true and it takes that whole share; otherwise it
                // may be shorter.
                Column(
                    modifier = Modifier.weight(1f, isCarousel).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(NudgeTheme.theme.gaps.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        components.Header(modifier = Modifier.fillMaxWidth())
                    }

                    // Only render this row if it isn't empty!
                    if (step.content.filterIsInstance<MarkdownBlock>().any { it.meta.value.isNotEmpty() }) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // CENTER content alignment centres the text and END aligns it to the
                            // text end. Any other value, including START, aligns it to the text start.
                            components.Markdown(textAlign =
                                if (step.formFactor.contentAlignment == ContentAlignment.CENTER) {
                                    View.TEXT_ALIGNMENT_CENTER
                                } else if (step.formFactor.contentAlignment == ContentAlignment.END) {
                                    View.TEXT_ALIGNMENT_TEXT_END
                                } else {
                                    View.TEXT_ALIGNMENT_TEXT_START
                                },)
                        }
                    }

                    components.Survey()

                    components.Media()
                }
                // The theme gap separates the actions from the footer only when the step has at
                // least one ButtonBlock and the step counter is shown. For example, a step with no
                // buttons, or with the counter hidden, stacks them flush using Arrangement.Top.
                Column(verticalArrangement =
                    if (step.content.filterIsInstance<ButtonBlock>().isEmpty() || !components.nudge.showStepCounter
                    ) {
                        Arrangement.Top
                    } else {
                        Arrangement.spacedBy(NudgeTheme.theme.gaps.dp)
                    },
                ) {
                    components.Actions()

                    if (!isCarousel) {
                        components.Footer()
                    }
                }
            }
        }
    }
}

/**
 * This preview uses a popover step with markdown, an image and a primary and a secondary button.
 * It is passed to NudgeLayoutComponents with an empty trailing lambda.
 */
@Composable
@PopoverPreview
fun ClassicPopoverPreview() {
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
        ClassicLayout(step, NudgeLayoutComponents(NudgeFactory.create(), step) { })
    }
}

/**
 * This preview uses a modal step with a three-option survey list instead of an image, so it fills
 * the Survey slot rather than the Media slot.
 */
@Composable
@ModalPreview
fun ClassicModalPreview() {
    val step =
        NudgeStepFactory.createModalStep(
            title = "Modal Nudge",
            content = listOf(
                ContentFactory.markdown("In excepteur ullamco ipsum ad Lorem labore tempor."),
                ContentFactory.surveyList(options = listOf("Alice", "Bob", "Carol")),
                ContentFactory.button("Get started"),
                ContentFactory.button("Maybe later", buttonType = ButtonType.SECONDARY),
            ),
        )
    NudgeTheme {
        ClassicLayout(step, NudgeLayoutComponents(NudgeFactory.create(), step) { })
    }
}
