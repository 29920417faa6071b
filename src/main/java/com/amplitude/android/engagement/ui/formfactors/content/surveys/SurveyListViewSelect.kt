/*
 * Draws a survey list block as a column of single-choice checkbox rows, with a text field under
 * the checked "other" option. The current choice is read from the passed select and matched by
 * option id. Each click or keystroke is sent up through onResponseChanged as a whole new
 * SurveyResponseSelect, and no state is held here. So rows and text only change once the caller
 * passes the updated select back in.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.types.getSelectValue
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.NudgeTheme

@Composable
internal fun SurveyListViewSelect(
    block: SurveyListBlock,
    list: List<Pair<Int, SurveyListOption>>,
    select: SurveyResponseSelect?,
    onResponseChanged: (SurveyResponseSelect?) -> Unit,
) {
    // The safe-call chain makes selectValue null when select is null, so no row is checked and no
    // text field is shown.
    val selectValue = select?.getSelectValue(block.uuid)
    // selected holds the stored option id, not a position in list. For list [(3, A), (7, B)] with
    // a stored index of 7, row B is checked.
    val selected = selectValue?.index
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(NudgeTheme.theme.gaps.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each pair's first value is the id written into the response's index and compared against
        // selected.
        list.forEach { (id, item) ->
            Checkbox(
                selected == id,
                item.label,
                "single",
                {
                    // Unchecking sends null, which drops the whole response, including any other
                    // text already typed.
                    if (!it) {
                        onResponseChanged(null)
                    } else {
                        // Checking builds a response with no otherText, so switching to an "other"
                        // row starts its field empty.
                        onResponseChanged(
                            SurveyResponseSelect(
                                uuid = block.uuid,
                                index = id,
                                value = item.label,
                            ),
                        )
                    }
                },
                NudgeTheme.theme.radioOption,
            )
            // Only the "other" option shows the text field, and only under the checked row.
            if (item.isOther && selected == id) {
                // The field is placed 4dp below its checkbox row and spans the full width.
                Box(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), contentAlignment = Alignment.TopStart) {
                    // Each edit resends the same uuid, id and label with the new text. The field
                    // shows selectValue's otherText, so typing only appears after the caller feeds
                    // that response back.
                    OtherTextField(
                        selectValue?.otherText,
                        item.otherPlaceholder,
                    ) { otherText ->
                        onResponseChanged(
                            SurveyResponseSelect(
                                uuid = block.uuid,
                                index = id,
                                value = item.label,
                                otherText = otherText,
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * A controlled single-line input: it shows otherText, or an empty string when it is null, and
 * reports raw edits to onValueChange. The Done IME action only sets the keyboard key, since no
 * keyboard actions are given.
 */
@Composable
internal fun OtherTextField(
    otherText: String?,
    placeholder: String?,
    onValueChange: (String) -> Unit,
) {
    TextField(
        value = otherText ?: "",
        onValueChange = onValueChange,
        modifier = Modifier
            // Shadow only when the theme defines one for inputs
            .conditional(NudgeTheme.theme.input.shadow != CSSShadow.none) {
                // The shadow is applied before fillMaxWidth and border, and it uses the same
                // corner radius as the border and field shape.
                shadow(2.dp, RoundedCornerShape(NudgeTheme.theme.formControlCornerRadius))
            }
            .fillMaxWidth()
            .border(
                1.dp,
                NudgeTheme.theme.borderPrimaryColor,
                RoundedCornerShape(NudgeTheme.theme.formControlCornerRadius),
            ),
        textStyle = MaterialTheme.typography.bodyMedium,
        placeholder = {
            Text(placeholder ?: "", style = NudgeTheme.theme.contentFont())
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        singleLine = true,
        shape = RoundedCornerShape(NudgeTheme.theme.formControlCornerRadius),
        colors = TextFieldDefaults.colors(
            focusedTextColor = NudgeTheme.theme.input.contentColor,
            unfocusedTextColor = NudgeTheme.theme.input.contentColor,
            focusedContainerColor = NudgeTheme.theme.input.backgroundColor,
            unfocusedContainerColor = NudgeTheme.theme.input.backgroundColor,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            focusedPlaceholderColor = NudgeTheme.theme.input.placeholderColor ?: NudgeTheme.theme.contentSecondaryColor,
            unfocusedPlaceholderColor = NudgeTheme.theme.input.placeholderColor ?: NudgeTheme.theme.contentSecondaryColor,
        ),
    )
}
