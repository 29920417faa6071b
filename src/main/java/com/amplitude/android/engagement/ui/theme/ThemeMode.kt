package com.amplitude.android.engagement.ui.theme

/**
 * Represents the various modes for styling the in-app messages and presentation.
 *
 * This enum defines the styling modes available for in-app messages and nudge experiences.
 */
public enum class ThemeMode(public val mode: String) {
    /**
     * Light mode. This is the fallback for unknown mode values.
     */
    LIGHT("lightMode"),

    /**
     * Dark mode.
     */
    DARK("darkMode"),

    /**
     * Auto mode.
     */
    AUTO("auto");

    public companion object {
        /**
         * Converts a string representation to the corresponding ThemeMode enum value.
         *
         * If the string doesn't match any known mode value, it defaults to ThemeMode.LIGHT.
         *
         * @param mode The string representation of the theme mode
         * @return The corresponding ThemeMode enum value, or ThemeMode.LIGHT if no match is found
         */
        public fun fromString(mode: String): ThemeMode {
            // Matching is exact and case-sensitive against the mode strings. "darkMode" gives
            // DARK, but "dark" or "DARK" fall back to LIGHT.
            return values().firstOrNull { it.mode == mode } ?: LIGHT
        }
    }

    /**
     * Converts this ThemeMode to the corresponding Theme default.
     *
     * @return Theme.dark for ThemeMode.DARK, Theme.light for all other modes
     */
    public fun toDefaultTheme(): Theme {
        // AUTO goes through else and yields Theme.light. The device night mode is not consulted
        // here.
        return when (this) {
            DARK -> Theme.dark
            LIGHT -> Theme.light
            else -> Theme.light
        }
    }
}
