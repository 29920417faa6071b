/*
 * Preview composables for the survey block views. Each one wraps a single view in
 * SurveyViewPreviewContainer, which hands it a response and a setter, and builds the block with no
 * arguments, so each preview shows the block's default content. The setter is passed on through a
 * lambda, so the view's setValue feeds the container.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Composable
private fun SurveyRatingViewEmojiPreview() {
    NudgeTheme {
        SurveyViewPreviewContainer { response, setValue ->
            SurveyRatingViewEmoji(
                block = SurveyRatingBlock(),
                response = response,
                setValue = { setValue(it) },
            )
        }
    }
}

@Composable
private fun SurveyRatingViewStarsPreview() {
    NudgeTheme {
        SurveyViewPreviewContainer { response, setValue ->
            SurveyRatingViewStars(
                block = SurveyRatingBlock(),
                response = response,
                setValue = { setValue(it) },
            )
        }
    }
}

@Composable
private fun SurveyRatingViewNPSPreview() {
    NudgeTheme {
        SurveyViewPreviewContainer { response, setValue ->
            SurveyRatingViewNPS(
                block = SurveyRatingBlock(),
                response = response,
                setValue = { setValue(it) },
            )
        }
    }
}

@Composable
private fun SurveyListViewSingleSelectPreview() {
    NudgeTheme {
        SurveyViewPreviewContainer { response, setValue ->
            SurveyListViewSingleSelect(
                block = SurveyListBlock(),
                response = response,
                setValue = { setValue(it) },
            )
        }
    }
}

/**
 * This function has the same name as the view it calls. The four-argument call inside resolves to
 * that view, not back to this zero-parameter function.
 */
@Composable
private fun SurveyListViewDropdown() {
    NudgeTheme {
        // The dropdown gets an empty option list and needs a SurveyResponseSelect, so a response
        // of another type, or null, becomes a default SurveyResponseSelect().
        SurveyViewPreviewContainer { response, setValue ->
            SurveyListViewDropdown(
                SurveyListBlock(),
                emptyList(),
                response as? SurveyResponseSelect ?: SurveyResponseSelect(),
                { setValue(it) },
            )
        }
    }
}

@Composable
private fun SurveyListViewMultiSelectPreview() {
    // This preview is wrapped in MaterialTheme, unlike the NudgeTheme previews above; the text
    // preview below does the same.
    MaterialTheme {
        SurveyViewPreviewContainer { response, setValue ->
            SurveyListViewMultiSelect(
                block = SurveyListBlock(),
                response = response,
                setValue = { setValue(it) },
            )
        }
    }
}

@Composable
private fun SurveyTextViewPreview() {
    MaterialTheme {
        SurveyViewPreviewContainer { response, setValue ->
            SurveyTextView(
                block = SurveyTextBlock(),
                response = response,
                setValue = { setValue(it) },
            )
        }
    }
}
