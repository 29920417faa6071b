/*
 * CSS-like sizes from creative config: "16", "16px" or "90%", applied as dp widths or as a fraction
 * of the available width; and the text size unit the invitation card uses.
 */
package ad.simula.ad.sdk.util

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

sealed class ParsedDimension {
    abstract val value: Float

    data class Px(override val value: Float) : ParsedDimension()
    data class Percent(override val value: Float) : ParsedDimension()

    /** Drops any fractional part. */
    fun toInt(): Int = value.toInt()
}

val Int.px: ParsedDimension get() = ParsedDimension.Px(toFloat())
val Int.percent: ParsedDimension get() = ParsedDimension.Percent(toFloat())

/** Null, blank or unreadable [raw] gives [default]. */
fun parseDimension(raw: String?, default: ParsedDimension): ParsedDimension {
    val v = raw?.trim()?.lowercase() ?: return default
    return when {
        v.endsWith("%") -> v.dropLast(1).trim().toFloatOrNull()?.let { ParsedDimension.Percent(it) }
        else -> v.removeSuffix("px").trim().toFloatOrNull()?.let { ParsedDimension.Px(it) }
    } ?: default
}

fun applyWidth(modifier: Modifier, dimension: ParsedDimension): Modifier = when (dimension) {
    is ParsedDimension.Px -> modifier.width(dimension.value.dp)
    is ParsedDimension.Percent -> modifier.fillMaxWidth(dimension.value / 100f)
}

val Int.scaledSp: TextUnit get() = this.sp
