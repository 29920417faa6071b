/*
 * Renders a Compose preview of a single-select survey list drawn as a dropdown. It builds a fixed
 * SurveyListBlock with five satisfaction options and passes it to SurveyListView inside
 * SurveyViewPreviewContainer.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyListMeta

@Preview(name = "Dropdown List", showBackground = true)
@Composable
internal fun DropdownListPreview() {
    // This matches SingleListPreview's block, including its id, except that displayType = "dropdown".
    val block = SurveyListBlock(
        uuid = "list-single-preview",
        meta = SurveyListMeta(
            options = listOf(
                "Very satisfied",
                "Somewhat satisfied",
                "Neither satisfied nor dissatisfied",
                "Somewhat dissatisfied",
                "Very dissatisfied",
            ),
            listType = "single",
            displayType = "dropdown",
        )
    )

    // The container hands in the current response and its change callback. Selections made in
    // SurveyListView go back out through onResponseChanged unchanged.
    SurveyViewPreviewContainer { response, onResponseChanged ->
        SurveyListView(
            block = block,
            response = response,
            onResponseChanged = onResponseChanged
        )
    }
}
