/*
 * Keeps BannerView's two preview lambdas. Each draws BannerView with a new nudge and a banner step
 * of markdown text and a Done button, and discards completion; the second lays the step out
 * vertically.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object ComposableSingletonsBannerViewKt {
    @JvmField
    var defaultPreview: @Composable () -> Unit =
        @Composable {
            // Nudge and step are rebuilt on every run of this lambda, and the step takes whatever
            // layout createBannerStep defaults to.
            BannerView(
                nudge =
                    NudgeFactory.create(),
                step =
                    NudgeStepFactory.createBannerStep(
                        title = "Feature Banner",
                        contents =
                            listOf(
                                ContentFactory.markdown("This is a banner nudge."),
                                ContentFactory.button("Done"),
                            ),
                    ),
                onCompleted = {},
            )
        }

    /**
     * JvmField makes this a plain static field without accessors, and since it is a var, code in
     * this module may replace the lambda.
     */
    @JvmField
    var verticalPreview: @Composable () -> Unit =
        @Composable {
            BannerView(
                nudge =
                    NudgeFactory.create(),
                step =
                    NudgeStepFactory.createBannerStep(
                        title = "Feature Banner",
                        contents =
                            listOf(
                                ContentFactory.markdown("This is a banner nudge."),
                                ContentFactory.button("Done"),
                            ),
                        layout = NudgeStepLayout.VERTICAL,
                    ),
                onCompleted = {},
            )
        }
}
