/*
 * Shows the same five satisfaction answers as a single-choice dropdown inside the survey preview
 * container. It differs from the list preview only in using displayType "dropdown" instead of "list".
 * SurveyListView again receives the block, the current response and the change callback.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyListMeta

@Suppress("ktlint:standard:function-naming")
internal object ListSingleDropdownPreview {
    @Composable
    operator fun invoke() {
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
                displayType = "dropdown",
            )
        val block =
            SurveyListBlock(
                uuid = "list-single-preview",
                meta = meta,
            )

        // The container's response and callback are passed to the view unchanged, under the
        // shorter names response and onChanged.
        SurveyViewPreviewContainer { response, onChanged ->
            SurveyListView(
                block = block,
                response = response,
                onResponseChanged = onChanged,
            )
        }
    }
}
