/*
 * Shows all steps of a nudge as a modal carousel: a horizontal pager holds one page per step,
 * while the close button, footer and tap-outside rule come from the step on the current page. A
 * remembered step index tracks the pager, and an effect keyed on the current page reports a step
 * change to the engagement layer only when the page differs from that index. An optional
 * navigation controller receives goToStep, goPrev and goNext lambdas that animate the pager. On
 * tablets the content is a 480dp rounded card centred over a dimmed backdrop; otherwise it fills
 * the screen.
 */
package com.amplitude.android.engagement.ui

import android.content.res.Configuration
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.GoToNudgeStepAction
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutComponents
import com.amplitude.android.engagement.ui.state.SurveyResponseState
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import kotlinx.coroutines.launch

/**
 * Renders all steps of a nudge in a horizontal pager; users can swipe between steps.
 */
@Composable
fun CarouselNudgeView(
    nudge: Nudge,
    stepIndex: Int = 0,
    navigationController: CarouselNavigationController? = null,
    onClose: () -> Unit,
) {
    val engagement = LocalEngagement.current
    val coroutineScope = rememberCoroutineScope()
    // Last step index known to this view, starting at stepIndex; the page effect compares against
    // it to decide whether to report, and the controller lambdas update it after each animation.
    val currentStepIndex = remember { mutableIntStateOf(stepIndex) }
    // The page count is a lambda, so the pager reads the size of nudge.steps when it needs it;
    // initialPage is used only when the state is first created.
    val pagerState = rememberPagerState(
        initialPage = currentStepIndex.intValue,
        initialPageOffsetFraction = 0f,
        pageCount = { nudge.steps.size },
    )
    // Requires nudge.steps to be non-empty, since page 0 is read here on the first composition;
    // this step supplies the form factor and the close and footer components.
    val activeStep = nudge.steps[pagerState.currentPage]
    val configuration = LocalConfiguration.current
    // A smallest width of 600dp or more selects the centred card layout and allows
    // tap-outside-to-close.
    val isTablet = configuration.smallestScreenWidthDp >= 600

    // Reports navigation to the given step to the engagement layer
    fun notifyStepChange(stepIndex: Int) {
        // Every step change is sent as a GoToNudgeStepAction with an empty ButtonMeta under the
        // nudge's variantId.
        engagement.execNudgeAction(
            nudge.variantId,
            GoToNudgeStepAction(stepIndex),
            ButtonMeta(),
        )
    }

    SurveyResponseState(nudge, pagerState.currentPage) {
        // Rebuilt with the active step and page on each recomposition, so the close button and
        // footer follow the visible step.
        val components = NudgeLayoutComponents(nudge, activeStep, pagerState.currentPage, onClose)

        // Let the navigation controller drive the pager
        LaunchedEffect(navigationController) {
            // Keyed on the controller, so these lambdas are installed once per controller
            // instance; they launch on the composition's scope, which is cancelled when this view
            // leaves composition. For example, goToStep(2) animates for 300 ms and then sets the
            // index to 2.
            navigationController?.goToStep = { targetIndex ->
                coroutineScope.launch {
                    pagerState.animateScrollToPage(
                        targetIndex,
                        animationSpec = tween(durationMillis = 300),
                    )
                    currentStepIndex.intValue = targetIndex
                }
            }
            navigationController?.goPrev = {
                coroutineScope.launch {
                    // On the first page goPrev does nothing.
                    if (pagerState.currentPage > 0) {
                        pagerState.animateScrollToPage(
                            pagerState.currentPage - 1,
                            animationSpec = tween(durationMillis = 300),
                        )
                        // Reads currentPage after the animation finishes, so the index matches
                        // where the pager settled.
                        currentStepIndex.intValue = pagerState.currentPage
                    }
                }
            }
            navigationController?.goNext = {
                coroutineScope.launch {
                    // With 3 steps the last index is 2, so goNext on page 2 does nothing.
                    if (pagerState.currentPage < pagerState.pageCount - 1) {
                        pagerState.animateScrollToPage(
                            pagerState.currentPage + 1,
                            animationSpec = tween(durationMillis = 300),
                        )
                        currentStepIndex.intValue = pagerState.currentPage
                    }
                }
            }
        }

        // Modal height: theme value, else 95% of the screen height; capped at 70% in portrait
        val maxHeight = NudgeTheme.theme.modalMaxHeight
        // Worked example with no theme value and an 800dp screen height: 800 × 0.95 = 760; in
        // portrait min(760, 560) = 560. A theme value of 700 also becomes 560 in portrait.
        val modalHeight = remember(configuration, maxHeight) {
            var height = maxHeight ?: (configuration.screenHeightDp * 0.95f)
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = minOf(height, (configuration.screenHeightDp * 0.7f))
            }
            height
        }

        val formFactor = activeStep.formFactor as? ModalFormFactor
        // A non-modal form factor yields null here, which falls back to false.
        val canClickOutsideToClose = formFactor?.canClickOutsideToClose ?: false

        // A 40% black backdrop fills the screen; the null indication removes the ripple. Tapping
        // it closes only on tablets whose modal step allows it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = isTablet && canClickOutsideToClose,
                    onClick = onClose,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .then(
                        if (!isTablet) {
                            Modifier.fillMaxSize()
                        } else {
                            // Fixed width and computed height in dp form the tablet card, centred
                            // in the backdrop.
                            Modifier
                                .width(480.dp)
                                .height(modalHeight.dp)
                                .wrapContentHeight()
                                .align(Alignment.Center)
                        },
                    )
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .then(
                        if (isTablet) {
                            // Only the tablet card gets rounded corners, using the theme radius.
                            Modifier.clip(
                                RoundedCornerShape(NudgeTheme.theme.cornerRadius.dp),
                            )
                        } else {
                            Modifier
                        },
                    )
                    .background(NudgeTheme.theme.backgroundPrimaryColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Close button
                components.Close(modifier = Modifier.align(Alignment.End).zIndex(10f))

                // Report page changes to the engagement layer as step navigation
                LaunchedEffect(pagerState.currentPage) {
                    // On the first run the page equals stepIndex, so the starting page is not
                    // reported; a swipe to a new page updates the index before notifying.
                    if (pagerState.currentPage != currentStepIndex.intValue) {
                        currentStepIndex.intValue = pagerState.currentPage
                        notifyStepChange(pagerState.currentPage)
                    }
                }

                // Weight 1 gives the pager all the column height left between the close button and
                // the footer.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.weight(1f),
                ) { page ->
                    val step = nudge.steps[page]
                    CarouselPage(
                        step = step,
                        nudge = nudge,
                        page = page,
                        onClose = onClose,
                    )
                }

                // Footer
                components.Footer()

                // The bottom gap is the theme padding plus 8dp.
                Spacer(modifier = Modifier.height(NudgeTheme.theme.padding.dp + 8.dp))
            }
        }
    }
}
