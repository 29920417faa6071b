package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyResponseText
import com.amplitude.android.engagement.types.SurveyTextShortBlock
import com.amplitude.android.engagement.types.getTextValue
import com.amplitude.android.engagement.ui.LocalKeyboardRestoreHost
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import kotlinx.coroutines.delay

/**
 * Single-line text answer for a short-text survey block, with keyboard restore driven by the
 * shared host.
 */
@Composable
internal fun SurveyTextShortView(
    block: SurveyTextShortBlock,
    text: SurveyResponseText?,
    onResponseChanged: (SurveyResponseText) -> Unit,
)
{
    var state by remember { mutableStateOf((text?.getTextValue(block.uuid)) ?: "") }
    val keyboardHost = LocalKeyboardRestoreHost.current

    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Resyncs the local text whenever the parent supplies a different response; local state keeps
    // typing immediate in between.
    LaunchedEffect(text) { state = (text?.getTextValue(block.uuid)) ?: "" }
    // Gives focus back to this field and reopens the keyboard when the host asks to restore it.
    LaunchedEffect(keyboardHost.restoreTrigger.value, keyboardHost.focusedTextBlockId.value) {
        // Only the block whose uuid the host recorded as focused acts, and only while a restore is
        // pending (trigger above 0).
        if (block.uuid == keyboardHost.focusedTextBlockId.value && keyboardHost.restoreTrigger.value > 0) {
            focusRequester.requestFocus()
            // Waits 100 ms after requesting focus so the keyboard is shown to a field that already
            // holds focus.
            delay(100)
            keyboard?.show()
            // Cleared after the keyboard is shown so the same pending restore is not repeated.
            keyboardHost.clearRestoreTrigger()
        }
    }
    OutlinedTextField(
        value = state,
        modifier = Modifier
            .conditional(NudgeTheme.theme.input.shadow != CSSShadow.none) {
                shadow(
                    elevation = 2.dp,
                    shape = RoundedCornerShape(NudgeTheme.theme.input.cornerRadius),
                )
            }
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusEvent {
                // Records this block as the last focused one, which is the uuid the restore effect
                // later compares against.
                if (it.isFocused) keyboardHost.onTextInputFocusGained(block.uuid)
            },
        onValueChange = {
            state = it
            onResponseChanged(SurveyResponseText(block.uuid, it, it))
        },
        placeholder = {
            Text(text = block.meta.prompt, style = NudgeTheme.theme.contentFont())
        },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = NudgeTheme.theme.input.contentColor,
            unfocusedTextColor = NudgeTheme.theme.input.contentColor,
            disabledTextColor = NudgeTheme.theme.contentDisabledColor,
            focusedBorderColor = NudgeTheme.theme.input.borderColor,
            unfocusedBorderColor = NudgeTheme.theme.select.borderColor,
            disabledBorderColor = NudgeTheme.theme.borderDisabledColor,
            focusedContainerColor = NudgeTheme.theme.input.backgroundColor,
            unfocusedContainerColor = NudgeTheme.theme.input.backgroundColor,
            disabledContainerColor = NudgeTheme.theme.backgroundDisabledColor,
            focusedPlaceholderColor = NudgeTheme.theme.input.placeholderColor
                ?: NudgeTheme.theme.contentSecondaryColor,
            unfocusedPlaceholderColor = NudgeTheme.theme.input.placeholderColor
                ?: NudgeTheme.theme.contentSecondaryColor,
            disabledPlaceholderColor = NudgeTheme.theme.contentDisabledColor,
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        singleLine = true,
        shape = RoundedCornerShape(NudgeTheme.theme.input.cornerRadius),
    )
}
