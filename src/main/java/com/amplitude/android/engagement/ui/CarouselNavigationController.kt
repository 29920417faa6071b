package com.amplitude.android.engagement.ui

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.formfactors.layout.ClassicLayout
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutComponents

/**
 * Lets the engagement move a shown carousel: CarouselNudgeView sets the three lambdas while it is
 * composed; before that, or with no carousel, navigateToStep does nothing.
 */
class CarouselNavigationController {
    var goToStep: ((Int) -> Unit)? = null
    var goPrev: (() -> Unit)? = null
    var goNext: (() -> Unit)? = null

    fun navigateToStep(stepIndex: Int) {
        goToStep?.invoke(stepIndex)
    }
}

/**
 * One page of the carousel pager: the step in the classic layout, without its own close button
 * and footer (the carousel draws those once for all pages).
 */
@Composable
internal fun CarouselPage(
    step: NudgeStep,
    nudge: Nudge,
    page: Int,
    onClose: () -> Unit,
) {
    ClassicLayout(step, NudgeLayoutComponents(nudge, step, page, onClose), isCarousel = true)
}
