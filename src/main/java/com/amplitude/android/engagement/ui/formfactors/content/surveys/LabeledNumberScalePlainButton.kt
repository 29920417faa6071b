/*
 * Does the same page-to-rating mapping as LabeledNumberScaleButton, but it passes no fixedPadding,
 * so RatingToggleButton's default for that parameter applies.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.FormControlTheme

@Suppress("ktlint:standard:function-naming", "CompileTimeConstant")
internal class LabeledNumberScalePlainButton(
    private val startValue: Int,
    private val selectedRating: Int?,
    private val onSelect: (Int) -> Unit,
    private val formTheme: FormControlTheme,
) : @Composable (Int) -> Unit {
    @Composable
    override fun invoke(page: Int) {
        // The rating is startValue plus page. For example, startValue 1 and page 0 give rating 1,
        // labelled "1".
        val ratingVal = startValue + page
        val ratingLabel = ratingVal.toString()
        // Only the toggle whose rating equals selectedRating appears selected. The remembered
        // click lambda is reused until onSelect or the rating changes.
        RatingToggleButton(
            labelText = ratingLabel,
            isSelected = selectedRating == ratingVal,
            onClick = remember(onSelect, ratingVal) { { onSelect(ratingVal) } },
            formTheme = formTheme,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
