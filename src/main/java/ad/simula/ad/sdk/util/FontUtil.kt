/*
 * Maps a CSS font stack to a Compose font family by its first generic family: serif, monospace and
 * cursive map to their match, anything else to sans-serif, and no stack at all to the default.
 */
package ad.simula.ad.sdk.util

import androidx.compose.ui.text.font.FontFamily

object FontUtil {
    fun parseFont(stack: String?): FontFamily {
        if (stack == null) return FontFamily.Default
        return stack.split(',').map { it.trim().trim('"', '\'').lowercase() }.firstNotNullOfOrNull {
            when (it) {
                "serif" -> FontFamily.Serif
                "monospace" -> FontFamily.Monospace
                "cursive" -> FontFamily.Cursive
                "sans-serif" -> FontFamily.SansSerif
                else -> null
            }
        } ?: FontFamily.SansSerif
    }
}
