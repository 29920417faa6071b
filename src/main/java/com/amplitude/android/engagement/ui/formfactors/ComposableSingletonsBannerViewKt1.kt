/*
 * Keeps one composable lambda that draws BannerView with a new nudge and a banner step holding
 * markdown text and a Done button, and discards completion.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsBannerViewKt1 {
    @JvmField
    var `lambda-1`: @Composable () -> Unit =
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
}
