package com.amplitude.android.engagement.ui.theme

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * CompositionLocal for the current Nudge theme.
 * Provides access to the current theme throughout the composition tree.
 */
public val LocalNudgeTheme: ProvidableCompositionLocal<Theme> = staticCompositionLocalOf { Theme.light }

/**
 * The theme of the enclosing NudgeTheme (Theme.light outside any).
 */
object NudgeTheme {
    val theme: Theme
        @Composable
        @ReadOnlyComposable
        get() = LocalNudgeTheme.current
}

/**
 * Fraction of the screen height used as the max height when the system bar insets can't be used.
 */
public const val FALLBACK_MAX_HEIGHT_RATIO = 0.95f

/**
 * Provides the Nudge theme to all child composables in the composition tree.
 * @param theme The theme to use for styling.
 */
@Composable
public fun NudgeTheme(
    theme: Theme? = null,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // An explicit theme always wins. darkTheme only chooses between the two defaults when theme is
    // null.
    val nudgeTheme = theme ?: if (darkTheme) Theme.dark else Theme.light
    CompositionLocalProvider(LocalNudgeTheme provides nudgeTheme) { content() }
}

/**
 * Returns the maximum height in dp, excluding the status bar and navigation bar
 * using WindowInsets on API 30+, with a fallback to a fixed ratio of the screen height
 * otherwise.
 */
public val Activity.safeAreaAwareMaxHeight: Float?
    get() {
        val screenHeightDp = resources.configuration.screenHeightDp.toFloat()

        val contentView = findViewById<ViewGroup>(android.R.id.content)
        // The insets path runs only on API 30 (R) and up, and only when the content view is found.
        // Otherwise the fixed ratio is used. Every branch yields a number, so this is never null
        // despite the Float? type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && contentView != null) {
            try {
                val insets = ViewCompat.getRootWindowInsets(contentView)
                    ?.getInsets(WindowInsetsCompat.Type.systemBars())
                if (insets != null) {
                    val density = resources.displayMetrics.density
                    // screenHeightDp is in dp but insets are in pixels, hence the division. At
                    // 800dp and density 2.75, insets of 66px top and 132px bottom give 800 - 24 -
                    // 48 = 728dp.
                    screenHeightDp - insets.top / density - insets.bottom / density
                } else {
                    // Fallback if insets are unavailable
                    screenHeightDp * FALLBACK_MAX_HEIGHT_RATIO
                }
            } catch (e: Exception) {
                // Any failure while reading insets takes the same 95% path, so 800dp gives 760dp.
                screenHeightDp * FALLBACK_MAX_HEIGHT_RATIO
            }
        } else {
            screenHeightDp * FALLBACK_MAX_HEIGHT_RATIO
        }
    }

/**
 * Returns the device's current theme mode based on system preferences
 *
 * @return ThemeMode.DARK if the device is currently in dark theme, ThemeMode.LIGHT if device is in
 *     Light theme
 */
public val Activity.deviceThemeMode: ThemeMode
    get() {
        // Only the night bits of uiMode are kept. If resources or configuration is null, the
        // result is null and maps to LIGHT, as does UI_MODE_NIGHT_UNDEFINED.
        val currentNightMode = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        return if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            ThemeMode.DARK
        } else {
            ThemeMode.LIGHT
        }
    }
