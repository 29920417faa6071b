package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyListMeta

@Preview(name = "Single List", showBackground = true, widthDp = 500)
@Composable
internal fun SingleListPreview() {
    // These are the same single-select options as the dropdown preview, and only displayType differs
    // ("list" here). The two previews therefore show the same data in each layout.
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
            displayType = "list",
        )
    )

    // Unlike the rating views, SurveyListView takes no step.
    SurveyViewPreviewContainer { response, onResponseChanged ->
        SurveyListView(
            block = block,
            response = response,
            onResponseChanged = onResponseChanged
        )
    }
}
