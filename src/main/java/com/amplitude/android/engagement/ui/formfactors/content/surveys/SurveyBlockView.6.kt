package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyResponseText
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.getTextValue
import com.amplitude.android.engagement.ui.LocalKeyboardRestoreHost
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import kotlinx.coroutines.delay

@Composable
private fun SurveyTextView(
    block: SurveyTextBlock,
    response: SurveyResponseText?,
    onResponseChanged: (SurveyResponseText) -> Unit,
) {
    // A missing response, or one with no value for this block, shows an empty field.
    val text = response?.getTextValue(block.uuid).orEmpty()

    val host = LocalKeyboardRestoreHost.current
    // The requester is remembered so that the same instance stays attached to the modifier across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Restore keyboard focus if this block was previously focused and
    // the host has signalled a restore event.
    LaunchedEffect(host.restoreTrigger.value, host.focusedTextBlockId.value) {
        // A restore runs only when a trigger has been signalled (count above zero) and this block
        // is the one that last held focus; the other blocks on screen skip it.
        val shouldRestore = host.focusedTextBlockId.value == block.uuid &&
            host.restoreTrigger.value > 0
        if (shouldRestore) {
            focusRequester.requestFocus()
            // Show the keyboard a short moment after the focus request.
            delay(100)
            keyboardController?.show()
            // The effect is keyed on the trigger, so clearing it after handling leaves the next
            // signal to start a fresh run.
            host.clearRestoreTrigger()
        }
    }

    val theme = NudgeTheme.getTheme()
    val colors =
        OutlinedTextFieldDefaults.colors(
            focusedTextColor = theme.textarea.contentColor,
            unfocusedTextColor = theme.textarea.contentColor,
            disabledTextColor = theme.contentDisabledColor,
            focusedContainerColor = theme.textarea.backgroundColor,
            unfocusedContainerColor = theme.textarea.backgroundColor,
            disabledContainerColor = theme.backgroundDisabledColor,
            focusedBorderColor = theme.textarea.borderColor,
            unfocusedBorderColor = theme.select.borderColor,
            disabledBorderColor = theme.borderDisabledColor,
            focusedPlaceholderColor = theme.textarea.placeholderColor ?: theme.contentSecondaryColor,
            unfocusedPlaceholderColor = theme.textarea.placeholderColor ?: theme.contentSecondaryColor,
            disabledPlaceholderColor = theme.contentDisabledColor,
        )

    val shape = RoundedCornerShape(theme.textarea.cornerRadius)

    OutlinedTextField(
        value = text,
        onValueChange = { value ->
            onResponseChanged(SurveyResponseText(block.uuid, value, value))
        },
        modifier =
            Modifier
                .conditional(theme.textarea.shadow != CSSShadow.none) {
                    this
                }.fillMaxWidth()
                .height(120.dp)
                .focusRequester(focusRequester)
                .onFocusEvent { focusState ->
                    if (focusState.isFocused) {
                        // The block id is recorded so that a later restore can match it against
                        // this block's uuid.
                        host.onTextInputFocusGained(block.uuid)
                    }
                },
        placeholder = { Text(text = block.meta.prompt, style = NudgeTheme.getTheme().contentFont()) },
        maxLines = 5,
        shape = shape,
        colors = colors,
    )
}
