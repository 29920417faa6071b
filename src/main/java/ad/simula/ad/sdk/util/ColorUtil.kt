/*
 * Parses CSS colours (#rgb, #rrggbb, #rrggbbaa, rgb(), rgba(), transparent and the names Android
 * knows) into Compose colours. Nothing here throws: an unreadable colour gives black, or the
 * caller's default through parseColor(raw, default).
 */
package ad.simula.ad.sdk.util

import androidx.compose.ui.graphics.Color

object ColorUtil {
    fun parseColor(s: String): Color = parseOrNull(s) ?: Color.Black

    internal fun parseOrNull(s: String): Color? {
        val v = s.trim().lowercase()
        if (v == "transparent") return Color.Transparent
        if (v.startsWith("#")) {
            val hex = v.substring(1)
            val full = if (hex.length == 3) hex.map { "$it$it" }.joinToString("") else hex
            val n = full.toLongOrNull(16) ?: return null
            return when (full.length) {
                6 -> Color(0xFF000000 or n)
                8 -> Color(((n and 0xFF) shl 24) or (n shr 8))
                else -> null
            }
        }
        if (v.startsWith("rgb")) {
            val parts = v.substringAfter('(').substringBefore(')').split(',').map { it.trim() }
            if (parts.size !in 3..4) return null
            val rgb = parts.take(3).map { it.toIntOrNull()?.coerceIn(0, 255) ?: return null }
            val alpha = parts.getOrNull(3)?.let { it.toFloatOrNull()?.coerceIn(0f, 1f) ?: return null } ?: 1f
            return Color(rgb[0], rgb[1], rgb[2], (alpha * 255).toInt())
        }
        return runCatching { Color(android.graphics.Color.parseColor(v)) }.getOrNull()
    }
}

/** [raw] parsed as a CSS colour; null, blank or unreadable gives [default]. */
fun parseColor(raw: String?, default: Color): Color =
    raw?.takeIf { it.isNotBlank() }?.let { ColorUtil.parseOrNull(it) } ?: default
