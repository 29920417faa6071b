/*
 * Renders a pin nudge anchored to an on-screen view found by a selector. PinView runs the selector
 * search once, and again whenever the view manager asks nudges to reposition, and stores the first
 * match as the target rect. AnchoredContentForTargetRect passes that rect to positionNudge. With
 * no rect, positionNudge clears the position and starts a close job; otherwise it hands a position
 * evaluator to the engagement context manager. The content is offset by the computed position and
 * its measured size feeds back into positioning. An optional mask dims everything except a padded
 * cutout around the target, and an arrow or beacon pointer is drawn once a size is known.
 */
package com.amplitude.android.engagement.ui.formfactors

import android.content.Context
import android.graphics.Rect
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.FormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PinPointerType
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.LocalEngagement
import com.amplitude.android.engagement.ui.LocalNudgeViewManager
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.anchoring.ArrowPointer
import com.amplitude.android.engagement.ui.anchoring.BeaconPointerPositioned
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutComponents
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutTemplate
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.Theme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.gestures.detectTapGestures

/**
 * Composes nothing when the step's form factor is not a PinFormFactor. Otherwise it keeps the
 * target rect in state and re-runs the search whenever the view manager signals a reposition.
 */
@Composable
internal fun PinView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
) {
    val nudgeViewManager = LocalNudgeViewManager.current
    val selector = (step.formFactor as? PinFormFactor)?.selector
    val pinFormFactor = step.formFactor as? PinFormFactor ?: return
    // Starts as null, so the first positioning pass sees no target and starts the close job until
    // a search result arrives.
    var targetRect by remember { mutableStateOf<Rect?>(null) }

    // Searches run in this composition-bound scope, so any search still running is cancelled when
    // PinView leaves composition.
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        searchForTargetRectBySelector(
            scope = coroutineScope,
            selector = selector,
            nudgeViewManager = nudgeViewManager,
            targetRect = { targetRect = it },
        )
    }
    DisposableEffect(Unit) {
        // The registration returns its own unsubscribe function. It is called on dispose so
        // repositions after removal no longer write to this state.
        val unsubscribe = nudgeViewManager.onRepositionNudges {
            searchForTargetRectBySelector(
                scope = coroutineScope,
                selector = selector,
                nudgeViewManager = nudgeViewManager,
                targetRect = { targetRect = it },
            )
        }
        onDispose {
            unsubscribe()
        }
    }

    AnchoredContentForTargetRect(
        nudge = nudge,
        step = step,
        pointerType = pinFormFactor.pointer.type,
        targetRect = targetRect,
        onClose = onClose,
        stepIndex = stepIndex,
        modifier = modifier,
    )
}

/**
 * Returns at once after launching, and the result arrives through the callback. A null selector or
 * an empty match list both yield null, which the positioning code treats as a missing target.
 */
private fun searchForTargetRectBySelector(
    scope: CoroutineScope,
    selector: String?,
    nudgeViewManager: NudgeViewManager,
    targetRect: (Rect?) -> Unit,
) {
    scope.launch {
        targetRect(
            if (selector == null) {
                null
            } else {
                // getOrNull(0) returns null instead of throwing when no view matches.
                nudgeViewManager.findViewsWithSelector(selector).getOrNull(0)
            },
        )
    }
}

/**
 * Composes nothing for form factors other than pin or tooltip, and nothing while no position has
 * been computed. The content is shown at the computed position, and its own size is fed back to
 * refine that position.
 */
@Composable
internal fun AnchoredContentForTargetRect(
    nudge: Nudge,
    step: NudgeStep,
    pointerType: PinPointerType?,
    targetRect: Rect?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    stepIndex: Int = 0,
) {
    val engagement = LocalEngagement.current
    val context = LocalContext.current
    val theme = NudgeTheme.theme
    val density = LocalDensity.current
    val formFactor: FormFactor = step.formFactor
    // Tooltips are always open and never masked; pins take both flags from their form factor.
    val (isOpenByDefault: Boolean, isShowingMask: Boolean) = when (formFactor) {
        is PinFormFactor -> formFactor.isOpenByDefault to formFactor.isShowingMask
        is TooltipFormFactor -> true to false
        else -> return
    }

    // Holds the measured content size in dp. It stays Zero until the first layout, which is what
    // holds back the pointer.
    val nudgeSize = remember { mutableStateOf(IntSize.Zero) }
    // Flipped by the beacon's click; it hides the content and turns off both the mask and the tap
    // catcher.
    val contentVisible = remember { mutableStateOf(isOpenByDefault) }
    val pinNudgePosition = remember { mutableStateOf<PinNudgePosition?>(null) }
    // Shared by both effects, so either pass can cancel a close job the other started.
    val closeTimerJob = remember { mutableStateOf<Job?>(null) }

    // Position is recomputed when the target changes and again when the measured size changes.
    // Size starts at Zero, so the first pass uses a zero size and a second pass corrects it after
    // layout. The size pass is keyed on the target too: started with no target, it would otherwise
    // keep the close timer it launched after the target is found.
    LaunchedEffect(targetRect) {
        positionNudge(
            targetRect = targetRect,
            engagement = engagement,
            pinNudgePosition = pinNudgePosition,
            closeTimerJob = closeTimerJob,
            nudge = nudge,
            context = context,
            theme = theme,
            step = step,
            nudgeSize = nudgeSize,
        )
    }
    LaunchedEffect(targetRect, nudgeSize.value.width, nudgeSize.value.height) {
        positionNudge(
            targetRect = targetRect,
            engagement = engagement,
            pinNudgePosition = pinNudgePosition,
            closeTimerJob = closeTimerJob,
            nudge = nudge,
            context = context,
            theme = theme,
            step = step,
            nudgeSize = nudgeSize,
        )
    }

    // Composes nothing while the position is null, which includes every no-target case. A position
    // of (40, 120) becomes an offset of 40.dp by 120.dp.
    val absOffsetX = pinNudgePosition.value?.pos?.x?.toDouble()?.dp ?: return
    val absOffsetY = pinNudgePosition.value?.pos?.y?.toDouble()?.dp ?: return

    Box(
        modifier = Modifier
            .fillMaxSize()
            .conditional(contentVisible.value && isShowingMask) {
                // The masked area always catches taps, which blocks the content under it; the mask
                // below draws the dimming. A tap closes the nudge only when canClickOutsideToClose
                // is set. The pointerInput key restarts the detector if that flag changes.
                Modifier.pointerInput(
                        step.formFactor is PinFormFactor &&
                            step.formFactor.canClickOutsideToClose,
                    ) {
                        detectTapGestures(
                            onTap = if (step.formFactor is PinFormFactor &&
                                step.formFactor.canClickOutsideToClose
                            ) {
                                {
                                    onClose()
                                }
                            } else {
                                {}
                            },
                        )
                    }
            }
            .offset(x = 0.dp, y = 0.dp),
    ) {
        // Uses the same condition as the tap catcher above, so dimming and outside-tap handling
        // appear and disappear together.
        if (isShowingMask && contentVisible.value) {
            MaskedBackground(
                targetRect = targetRect,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // The width is fixed before the offset, so the content always measures at
        // popoverMaxContentWidth wherever it is placed.
        Box(
            modifier = modifier
                .width(theme.popoverMaxContentWidth.dp)
                .offset(
                    x = absOffsetX,
                    y = absOffsetY,
                )
                .graphicsLayer {
                    // At alpha 0 the content stays laid out and measured, so nudgeSize and the
                    // pointer position stay valid while it is hidden.
                    alpha = if (contentVisible.value) 1F else 0F
                },
        ) {
            // For example, a 601 px width at density 2.0 is 300.5 dp and is stored as 300; toInt
            // drops the fraction.
            NudgeLayoutTemplate(
                step = step,
                components = NudgeLayoutComponents(nudge, step, stepIndex, onClose),
                modifier = Modifier.onGloballyPositioned {
                    // The nudge size is kept in dp units
                    nudgeSize.value =
                        IntSize(
                            with(density) { it.size.width.toDp() }.value.toInt(),
                            with(density) { it.size.height.toDp() }.value.toInt(),
                        )
                },
            )
        }

        // Pointers are placed relative to the content size, so they wait until the first
        // measurement replaces Zero.
        if (nudgeSize.value != IntSize.Zero) {
            when (pointerType) {
                PinPointerType.ARROW -> ArrowPointer(
                    position = pinNudgePosition.value,
                    nudgeSize = nudgeSize.value,
                    modifier = Modifier.offset(absOffsetX, absOffsetY),
                )
                // The beacon stays visible either way and serves as the toggle for showing the
                // content.
                PinPointerType.BEACON -> BeaconPointerPositioned(
                    position = pinNudgePosition.value,
                    nudgeSize = nudgeSize.value,
                    modifier = Modifier.offset(absOffsetX, absOffsetY),
                    onClick = {
                        contentVisible.value = !contentVisible.value
                    },
                )
                else -> {
                }
            }
        }
    }
}

/**
 * coroutineScope suspends until its children finish. With no target, the calling effect therefore
 * stays alive for as long as the close job runs, and restarting that effect cancels the job.
 */
private suspend fun positionNudge(
    targetRect: Rect?,
    engagement: AmplitudeEngagementImpl,
    pinNudgePosition: MutableState<PinNudgePosition?>,
    closeTimerJob: MutableState<Job?>,
    nudge: Nudge,
    context: Context,
    theme: Theme,
    step: NudgeStep,
    nudgeSize: MutableState<IntSize>,
) {
    coroutineScope {
        if (targetRect == null) {
            // Clearing the position makes the composable return before drawing the content, the
            // mask or a pointer.
            pinNudgePosition.value = null
            // The old job is cancelled before the new one replaces it, so at most one close job is
            // tracked in this state.
            closeTimerJob.value?.cancel()

            closeTimerJob.value =
                launch {
                    closeNudgeWithoutTarget(
                        engagement = engagement,
                        nudge = nudge,
                    )
                }

            return@coroutineScope
        }
        // A found target cancels any close job left from an earlier pass that had no target.
        closeTimerJob.value?.cancel()

        // The evaluator is given the size and position state holders rather than their values, and
        // the context manager runs it.
        engagement.contextManager.evaluate(
            pinNudgePositionEvaluator(
                context = context,
                theme = theme,
                step = step,
                targetRect = targetRect,
                nudgeSize = nudgeSize,
                pinNudgePosition = pinNudgePosition,
            ),
        )
    }
}

/**
 * Fills its area with a dim color and erases a rounded, padded rectangle around the target so that
 * area stays undimmed. With a null target, the whole area is dimmed.
 */
@Composable
fun MaskedBackground(
    targetRect: Rect?,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Black.copy(alpha = 0.4f),
    cornerRadius: Float = 8F,
    padding: Float = 12F,
) {
    val density = LocalDensity.current
    // Offscreen compositing makes the Clear blend erase only this layer's own pixels, so the
    // cutout shows the content beneath instead of an empty hole.
    Canvas(
        modifier =
            modifier
                .fillMaxSize()
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen),
    ) {
        // The dim layer is drawn first, and the cutout below is cleared out of it.
        drawRect(color = backgroundColor)
        if (targetRect != null) {
            // Target coordinates are taken as dp and converted to px, while padding and
            // cornerRadius are already px. At density 2, left 100 gives 200 − 12 = 188 px, and
            // width 80 gives 160 + 24 = 184 px.
            val x = with(density) { targetRect.left.dp.toPx() } - padding
            val y = with(density) { targetRect.top.dp.toPx() } - padding
            val width = with(density) { targetRect.width().dp.toPx() } + 2 * padding
            val height = with(density) { targetRect.height().dp.toPx() } + 2 * padding

            drawRoundRect(
                color = Color.Transparent,
                topLeft = Offset(x, y),
                size = Size(width, height),
                blendMode = BlendMode.Clear,
                cornerRadius = CornerRadius(cornerRadius, cornerRadius),
            )
        }
    }
}
