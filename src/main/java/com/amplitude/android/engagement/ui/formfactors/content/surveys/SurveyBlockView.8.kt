package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Preview harness: the content gets the current response plus a setter, and the response is
 * printed as JSON under it.
 */
@Composable
fun SurveyViewPreviewContainer(
    content: @Composable (SurveyResponse?, (SurveyResponse) -> Unit) -> Unit,
) {
    // Starts as null so each preview first renders with no answer; it survives recomposition but
    // not leaving the composition.
    val previewResponseState = remember { mutableStateOf<SurveyResponse?>(null) }
    // Reading the state here subscribes this composable, so each setter call recomposes it and
    // refreshes the JSON text below.
    val previewResponse = previewResponseState.readPreviewResponse()
    // Before any answer is set, the placeholder text is shown instead of JSON.
    val responseJSON = previewResponse?.toJSONString() ?: "-- no response --"
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content(
            previewResponseState.readPreviewResponse(),
            remember(previewResponseState) {
                { it -> previewResponseState.setPreviewResponse(it) }
            },
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = responseJSON,
            style =
                MaterialTheme.typography.bodySmall.copy(
                    fontFamily = FontFamily.Monospace,
                ),
        )
    }
}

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

@Composable
private fun SurveyListViewDropdown() {
    NudgeTheme {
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

/**
 * The read and write go through these helpers.
 */
private fun MutableState<SurveyResponse?>.readPreviewResponse(): SurveyResponse? = this.value

private fun MutableState<SurveyResponse?>.setPreviewResponse(response: SurveyResponse) {
    this.value = response
}
