/*
 * Draws the survey form controls: a checkbox or radio row, a plain toggle button, and text or star
 * rating buttons, all built from Compose boxes styled by a FormControlTheme or the global
 * NudgeTheme. None of them keep selection state. Each draws from the checked or selected flag it
 * is given and reports taps through its callback, so the caller must store the new value and
 * recompose for the look to change. RatingToggleButton and StarRatingToggleButton only choose the
 * content and pass everything else to ThemedRatingButton, which owns the shape, shadow, colours
 * and minimum height.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.FormControlTheme
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow
import com.amplitude.android.engagement.ui.theme.surveyStarColor

/**
 * Draws a full-width row with the indicator and its label. Tapping the row or the indicator calls
 * onCheckedChange with the opposite of the checked value passed in, so the visible state only
 * flips once the caller passes the new value back.
 */
@Composable
internal fun Checkbox(
    checked: Boolean,
    label: String,
    listType: String,
    onCheckedChange: (Boolean) -> Unit,
    theme: FormControlTheme,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied to the 24dp indicator box, not to the outer container, so
    // size or semantics passed in affect only the indicator.
    // A listType of exactly "single" draws a round radio indicator; any other value, including an
    // unknown one, draws a rounded square checkbox.
    val shape =
        if (listType == "single") {
            CircleShape
        } else {
            RoundedCornerShape(theme.cornerRadius.dp)
        }
    // The outer box and the row always use rounded corners, even when the indicator is a circle,
    // so radio and checkbox rows have the same outline.
    val shadowShape = RoundedCornerShape(theme.cornerRadius.dp)
    // The theme's active colour wins, and the global form control colour is used when it is null.
    val activeBackgroundColor = theme.activeBackgroundColor ?: NudgeTheme.theme.formControlActiveBackgroundColor

    // The outer box always paints the active colour behind the row, and it adds the CSS shadow
    // only when the theme sets one.
    Box(
        modifier =
            Modifier
                .conditional(theme.shadow != CSSShadow.none) {
                    cssShadow(theme.shadow, shadowShape)
                }
                .fillMaxWidth()
                .heightIn(min = theme.height.dp)
                .background(activeBackgroundColor, shadowShape),
        contentAlignment = Alignment.TopStart,
    ) {
        // A checked row takes the active background and an accent border. An unchecked row uses
        // the theme's plain background and border colours.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { onCheckedChange(!checked) }
                    .background(if (checked) activeBackgroundColor else theme.backgroundColor, shadowShape)
                    .border(1.dp, if (checked) NudgeTheme.theme.accentColor else theme.borderColor, shadowShape)
                    .padding(theme.padding.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(NudgeTheme.theme.formControlGaps.dp),
        ) {
            // Checkbox/Radio button
            Box(
                modifier =
                    modifier
                        .size(24.dp)
                        .clip(shape)
                        .background(if (checked) NudgeTheme.theme.accentColor else theme.backgroundColor, shape)
                        .border(1.dp, if (checked) NudgeTheme.theme.accentColor else theme.borderColor, shape)
                        .clickable {
                            // The indicator has its own click handler that does the same toggle as
                            // the row's, so the caller's modifier here does not remove the tap
                            // behaviour.
                            onCheckedChange(!checked)
                        },
                contentAlignment = Alignment.Center,
            ) {
                // The white check mark is drawn only when checked, on top of the accent fill.
                if (checked) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "Checked",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White,
                    )
                }
            }

            // Label
            Text(
                text = label,
                style = NudgeTheme.theme.contentFont(theme.fontWeight),
                color = NudgeTheme.theme.contentPrimaryColor,
            )
        }
    }
}

/**
 * Unlike the themed controls, this uses a fixed 4dp corner radius and 8dp padding, and it takes
 * its colours only from the global NudgeTheme.
 */
@Composable
internal fun ToggleButton(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(4.dp)

    Box(
        modifier =
            modifier
                .then(
                    if (selected) {
                        // Only a selected button gets a 2dp shadow, tinted with the accent colour
                        // at half opacity.
                        Modifier.shadow(
                            elevation = 2.dp,
                            shape = shape,
                            spotColor = NudgeTheme.theme.accentColor.copy(alpha = 0.5f),
                        )
                    } else {
                        Modifier
                    },
                )
                .clip(shape)
                .background(
                    color = if (selected) NudgeTheme.theme.accentColor.copy(alpha = 0.1f) else Color.Transparent,
                    shape = shape,
                )
                .border(
                    1.dp,
                    if (selected) NudgeTheme.theme.accentColor else NudgeTheme.theme.borderPrimaryColor,
                    shape,
                )
                .clickable(onClick = onClick)
                .padding(horizontal = 8.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * Shows the given text on one line in the theme's content colour inside a themed rating button.
 */
@Composable
internal fun RatingToggleButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    theme: FormControlTheme,
    modifier: Modifier = Modifier,
) {
    ThemedRatingButton(
        selected = selected,
        onClick = onClick,
        theme = theme,
        modifier = modifier,
    ) {
        Text(
            text = text,
            style = NudgeTheme.theme.contentFont(theme.fontWeight),
            color = theme.contentColor,
            maxLines = 1,
        )
    }
}

/**
 * Shows a filled star when selected and an outlined star otherwise, inside a themed rating button.
 */
@Composable
internal fun StarRatingToggleButton(
    selected: Boolean,
    onClick: () -> Unit,
    theme: FormControlTheme,
    modifier: Modifier = Modifier,
) {
    ThemedRatingButton(
        selected = selected,
        onClick = onClick,
        theme = theme,
        modifier = modifier,
    ) {
        Icon(
            imageVector = if (selected) Icons.Filled.Star else Icons.Default.StarBorder,
            contentDescription = "Star rating",
            modifier = Modifier.size(24.dp),
            tint =
                if (selected) {
                    // Each state falls back to the shared surveyStarColor when the theme gives no
                    // star colour for that state.
                    theme.nudgeRatingStarColorSelected ?: surveyStarColor
                } else {
                    theme.nudgeRatingStarColor ?: surveyStarColor
                },
        )
    }
}

/**
 * A theme shadow other than none is always drawn, whether or not the button is selected. With no
 * theme shadow, only a selected button gets a 2dp accent shadow. For example, shadow none with
 * selected true gives the 2dp shadow, shadow none with selected false gives no shadow, and any set
 * shadow gives the CSS shadow in both states.
 */
@Composable
internal fun ThemedRatingButton(
    selected: Boolean,
    onClick: () -> Unit,
    theme: FormControlTheme,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(theme.cornerRadius.dp)

    Box(
        modifier =
            modifier
                .conditional(theme.shadow != CSSShadow.none) {
                    cssShadow(theme.shadow, shape)
                }
                .then(
                    if (theme.shadow == CSSShadow.none && selected) {
                        Modifier.shadow(
                            elevation = 2.dp,
                            shape = shape,
                            spotColor = (theme.baseAccent ?: NudgeTheme.theme.accentColor).copy(alpha = 0.5f),
                        )
                    } else {
                        Modifier
                    },
                )
                .clip(shape)
                .background(
                    color =
                        if (selected) {
                            (theme.activeBackgroundColor ?: theme.backgroundColor)
                        } else {
                            theme.backgroundColor
                        },
                    shape = shape,
                )
                .border(
                    width = 1.dp,
                    color =
                        if (selected) {
                            // A selected border uses the base accent when it is set. Otherwise it
                            // stays the normal border colour, and in that case selection may show
                            // no border change at all.
                            theme.baseAccent ?: theme.borderColor
                        } else {
                            theme.borderColor
                        },
                    shape = shape,
                )
                .clickable(onClick = onClick)
                .heightIn(min = theme.height.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The padding sits on an inner box, so it adds space around the content inside the minimum
        // height instead of widening the clickable outline.
        Box(
            modifier = Modifier.padding(theme.padding.dp),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}
