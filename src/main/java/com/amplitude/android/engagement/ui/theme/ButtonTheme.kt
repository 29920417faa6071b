/*
 * Resolves a FormControlTheme per ButtonType and hands it down through a static composition local;
 * the ButtonTheme object reads it back to derive the shape, colours and padding buttons draw with,
 * using the theme's primary button config where no provider encloses the caller.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.ButtonType

/**
 * A static local recomposes the whole provided subtree when its value changes; null marks the
 * absence of an enclosing ButtonTheme.
 */
private val LocalButtonConfig = staticCompositionLocalOf<FormControlTheme?> { null }

/**
 * Gives content the theme's button config for the type; SNOOZE uses the secondary one.
 */
@Composable
fun ButtonTheme(type: ButtonType, content: @Composable () -> Unit) {
    val theme = NudgeTheme.theme
    val config =
        when (type) {
            ButtonType.PRIMARY -> theme.buttonPrimary
            ButtonType.SECONDARY, ButtonType.SNOOZE -> theme.buttonSecondary
            ButtonType.TERTIARY -> theme.buttonTertiary
        }
    CompositionLocalProvider(LocalButtonConfig provides config) { content() }
}

data class ButtonColorScheme(val background: Color, val content: Color, val border: Color)

/**
 * The button config of the enclosing ButtonTheme (the primary one outside any).
 */
object ButtonTheme {
    private val config: FormControlTheme
        @Composable
        @ReadOnlyComposable
        get() = LocalButtonConfig.current ?: NudgeTheme.theme.buttonPrimary

    val shape: Shape
        @Composable
        @ReadOnlyComposable
        get() = RoundedCornerShape(config.cornerRadius.dp)

    val colorScheme: ButtonColorScheme
        @Composable
        @ReadOnlyComposable
        get() = config.let { ButtonColorScheme(it.backgroundColor, it.contentColor, it.borderColor) }

    /**
     * Horizontal padding is twice the config value: padding 8 gives 16dp at the sides and 8dp at
     * top and bottom.
     */
    val padding: PaddingValues
        @Composable
        @ReadOnlyComposable
        get() = PaddingValues(horizontal = config.padding.dp * 2, vertical = config.padding.dp)
}
