/*
 * Previews a multi-select survey list. The block's five options are turned into indexed
 * SurveyListOption pairs. The container's response is narrowed to SurveyResponseMultiSelect, and
 * both are passed to SurveyListViewMultiSelect rather than the single-select view.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyListMeta
import com.amplitude.android.engagement.types.SurveyResponseMultiSelect

@Preview(name = "Multi List", showBackground = true, widthDp = 500)
@Composable
internal fun MultiListPreview() {
    // listType = "multiple" is why this preview calls SurveyListViewMultiSelect below rather than
    // SurveyListView.
    val block = SurveyListBlock(
        uuid = "list-multi-preview",
        meta = SurveyListMeta(
            options = listOf(
                "Product quality",
                "Customer service",
                "Price",
                "Delivery speed",
                "Website usability",
            ),
            listType = "multiple",
            displayType = "list",
        )
    )

    // Each option becomes a pair of its list position and an unselected SurveyListOption whose
    // originalIndex is null, so index 2 maps to (2, "Price"). The list is built inside the lambda,
    // so it is rebuilt whenever that content recomposes. If the response is null or of another
    // type, the as? cast gives null and the view gets no response.
    SurveyViewPreviewContainer { response, onResponseChanged ->
        val options = block.meta.options
            .mapIndexed { index, option ->
                index to SurveyListOption(
                    text = option,
                    selected = false,
                    originalIndex = null
                )
            }

        // Cast to multi-select response type if applicable
        val multiSelectResponse = response as? SurveyResponseMultiSelect

        // Use the multi-select version
        SurveyListViewMultiSelect(
            block = block,
            options = options,
            response = multiSelectResponse,
            onResponseChanged = onResponseChanged
        )
    }
}
