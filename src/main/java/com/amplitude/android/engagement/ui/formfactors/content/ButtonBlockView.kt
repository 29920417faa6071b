/*
 * Renders one button block as a full-width Material 3 button styled by the active nudge theme.
 * ButtonBlockView fills in defaults for the label, action and type from the block's meta. It then
 * picks the theme's button config for that type, which supplies the corner radius, height, padding
 * and shadow. The Button runs inside ButtonTheme, which supplies its colors, shape and text
 * padding, and a click passes the resolved action to onAction. The previews show the primary,
 * disabled primary, secondary and tertiary variants.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.Action
import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.ButtonType
import com.amplitude.android.engagement.types.CompleteAction
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.ButtonTheme
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow
import kotlin.math.max

@Composable
fun ButtonBlockView(
    block: ButtonBlock,
    enabled: Boolean = true,
    onAction: (Action) -> Unit,
) {
    // Only a null label falls back to DEFAULT_LABEL; a whitespace-only label trims to an empty
    // string and is kept as is.
    val label = block.meta.label?.trim() ?: DEFAULT_LABEL
    // A missing action becomes a new CompleteAction, so every button does something when clicked.
    val action = block.meta.action ?: CompleteAction()
    val buttonType = block.meta.buttonType ?: ButtonType.TERTIARY

    val theme = NudgeTheme.theme
    val buttonConfig =
        when (buttonType) {
            ButtonType.PRIMARY -> theme.buttonPrimary
            // SNOOZE has no config of its own and shares the secondary one.
            ButtonType.SECONDARY, ButtonType.SNOOZE -> theme.buttonSecondary
            ButtonType.TERTIARY -> theme.buttonTertiary
        }
    // This shape only outlines the shadow; the Button itself takes ButtonTheme.shape, so the two
    // can differ.
    val shape = RoundedCornerShape(buttonConfig.cornerRadius.dp)
    // The button is at least as tall as its vertical padding plus 16dp of content.
    val buttonHeight = max(buttonConfig.height, 16f + (buttonConfig.padding * 2)).dp
    // Example: with height 40 and padding 16 the floor is max(40, 16 + 32) = 48dp, so heightIn
    // keeps the button at least 48dp tall and lets it grow with longer text. The shadow modifier
    // is added only when the config has a shadow.
    val modifierWithShadow =
        Modifier
            .conditional(buttonConfig.shadow != CSSShadow.none) {
                cssShadow(buttonConfig.shadow, shape)
            }
            .heightIn(min = buttonHeight)
            .fillMaxWidth()

    ButtonTheme(buttonType) {
        // Setting the minimum interactive size to buttonHeight makes Material's touch-target
        // sizing use the computed height instead of its default.
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentSize provides buttonHeight,
        ) {
            // contentPadding is zero because the padding is applied to the Text from
            // ButtonTheme.padding. When disabled, the theme's disabled colors replace the
            // container, content and border colors.
            Button(
                onClick = remember(onAction, action) { { onAction(action) } },
                modifier = modifierWithShadow,
                enabled = enabled,
                shape = ButtonTheme.shape,
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = ButtonTheme.colorScheme.background,
                        contentColor = ButtonTheme.colorScheme.content,
                        disabledContainerColor = theme.backgroundDisabledColor,
                        disabledContentColor = theme.contentDisabledColor,
                    ),
                border =
                    BorderStroke(
                        width = 2.dp,
                        color = if (enabled) ButtonTheme.colorScheme.border else theme.borderDisabledColor,
                    ),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text(
                    text = label,
                    modifier =
                        Modifier.padding(
                            ButtonTheme.padding,
                        ),
                    textAlign = TextAlign.Center,
                    style = NudgeTheme.theme.buttonFont(),
                )
            }
        }
    }
}

/**
 * Used only when the block's meta has no label.
 */
private const val DEFAULT_LABEL = "Continue"

/**
 * These previews set only the label and type, so the action falls back to CompleteAction.
 */
@Preview
@Composable
fun PrimaryButtonPreview() {
    val preview =
        ButtonBlock(
            meta =
                ButtonMeta(
                    label = "My Button",
                    buttonType = ButtonType.PRIMARY,
                ),
        )
    ButtonBlockView(
        block = preview,
        onAction = {},
    )
}

@Preview
@Composable
fun PrimaryButtonDisabledPreview() {
    val preview =
        ButtonBlock(
            meta =
                ButtonMeta(
                    label = "My Button",
                    buttonType = ButtonType.PRIMARY,
                ),
        )
    // enabled is false so the preview shows the disabled container, content and border colors.
    ButtonBlockView(
        block = preview,
        enabled = false,
        onAction = {},
    )
}

@Preview
@Composable
fun SecondaryButtonPreview() {
    val preview =
        ButtonBlock(
            meta =
                ButtonMeta(
                    label = "My Button",
                    buttonType = ButtonType.SECONDARY,
                ),
        )
    ButtonBlockView(
        block = preview,
        onAction = {},
    )
}

@Preview
@Composable
fun TertiaryButtonPreview() {
    val preview =
        ButtonBlock(
            meta =
                ButtonMeta(
                    label = "My Button",
                    buttonType = ButtonType.TERTIARY,
                ),
        )
    ButtonBlockView(
        block = preview,
        onAction = {},
    )
}
