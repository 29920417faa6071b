/*
 * Builds a single-choice survey list of five satisfaction answers, laid out as a list, and shows
 * it in the survey preview container. SurveyListView gets only the block and the container's
 * response and callback. Unlike the rating previews, no step is built.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyListMeta

@Suppress("ktlint:standard:function-naming")
internal object ListSingleListPreview {
    @Composable
    operator fun invoke() {
        // listType "single" with displayType "list" selects this variant.
        val meta =
            SurveyListMeta(
                options =
                    listOf(
                        "Very satisfied",
                        "Somewhat satisfied",
                        "Neither satisfied nor dissatisfied",
                        "Somewhat dissatisfied",
                        "Very dissatisfied",
                    ),
                listType = "single",
                displayType = "list",
            )
        val block =
            SurveyListBlock(
                uuid = "list-single-preview",
                meta = meta,
            )

        SurveyViewPreviewContainer { response, onChanged ->
            SurveyListView(
                block = block,
                response = response,
                onResponseChanged = onChanged,
            )
        }
    }
}
