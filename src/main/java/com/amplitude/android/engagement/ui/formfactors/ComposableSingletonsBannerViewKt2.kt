/*
 * Keeps one composable lambda that draws BannerView with a new nudge and a vertically laid out
 * banner step of markdown text and a Done button, and discards completion.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsBannerViewKt2 {
    /**
     * JvmField makes this a plain static field without accessors, and since it is a var, code in
     * this module may replace the lambda.
     */
    @JvmField
    var `lambda-2`: @Composable () -> Unit =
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
