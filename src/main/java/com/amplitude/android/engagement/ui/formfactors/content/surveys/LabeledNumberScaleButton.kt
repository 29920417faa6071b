/*
 * Renders one full-width rating toggle on a paged number scale. It maps a zero-based page to a
 * rating and passes fixedPadding through to RatingToggleButton.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.FormControlTheme

@Suppress("ktlint:standard:function-naming", "CompileTimeConstant")
internal class LabeledNumberScaleButton(
    private val startValue: Int,
    private val selectedRating: Int?,
    private val onSelect: (Int) -> Unit,
    private val formTheme: FormControlTheme,
    private val fixedPadding: Float?,
) : @Composable (Int) -> Unit {
    @Composable
    override fun invoke(page: Int) {
        // The page is an offset from startValue. With startValue 0, page 3 gives rating 3 and
        // label "3"; with startValue 1, it gives 4.
        val ratingVal = startValue + page
        val ratingLabel = ratingVal.toString()
        // A null selectedRating highlights nothing. The click lambda is remembered per onSelect
        // and rating, so recomposition reuses it until either of those changes.
        RatingToggleButton(
            labelText = ratingLabel,
            isSelected = selectedRating == ratingVal,
            onClick = remember(onSelect, ratingVal) { { onSelect(ratingVal) } },
            formTheme = formTheme,
            modifier = Modifier.fillMaxWidth(),
            fixedPadding = fixedPadding,
        )
    }
}
