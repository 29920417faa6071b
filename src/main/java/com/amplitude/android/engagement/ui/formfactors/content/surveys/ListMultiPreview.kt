/*
 * Shows a multiple-choice list of five feedback topics in the survey preview container by calling
 * SurveyListViewMultiSelect directly. Unlike the single-choice previews, it builds the indexed
 * option list itself. It also narrows the response to the multi-select type before passing it on.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyListMeta
import com.amplitude.android.engagement.types.SurveyResponseMultiSelect

@Suppress("ktlint:standard:function-naming")
internal object ListMultiPreview {
    @Composable
    operator fun invoke() {
        val meta =
            SurveyListMeta(
                options =
                    listOf(
                        "Product quality",
                        "Customer service",
                        "Price",
                        "Delivery speed",
                        "Website usability",
                    ),
                listType = "multiple",
                displayType = "list",
            )
        val block =
            SurveyListBlock(
                uuid = "list-multi-preview",
                meta = meta,
            )

        SurveyViewPreviewContainer { response, onChanged ->
            val options = block.meta.options.mapIndexed { idx, op -> idx to SurveyListOption(op, false, null) }
            // The as? cast yields null when the response is null or of another type, and the view
            // then receives null.
            SurveyListViewMultiSelect(
                block = block,
                options = options,
                response = response as? SurveyResponseMultiSelect,
                onResponseChanged = onChanged,
            )
        }
    }
}
