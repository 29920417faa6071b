package com.amplitude.android.engagement.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * The look of one kind of control (a button, input, rating option, the beacon). Sizes are in dp.
 */
data class FormControlTheme(
    val backgroundColor: Color,
    val borderColor: Color,
    val foregroundColor: Color,
    val shadow: CSSShadow = CSSShadow.none,
    val fontWeight: Int? = null,
    val placeholderColor: Color? = null,
    val cornerRadius: Float = 6f,
    val borderWidth: Float = 1f,
    val height: Float = 32f,
    val padding: Float = 8f,
    val width: Float? = null,
    val activeBackgroundColor: Color? = null,
    val baseAccent: Color? = null,
    val nudgeRatingStarColor: Color? = null,
    val nudgeRatingStarColorSelected: Color? = null,
) {
    val contentColor: Color
        get() = foregroundColor
}

/**
 * A CSS box-shadow: offsets, blur and spread in dp.
 */
data class CSSShadow(
    val x: Float,
    val y: Float,
    val blur: Float,
    val spread: Float,
    val color: Color,
) {
    companion object {
        val none = CSSShadow(0f, 0f, 0f, 0f, Color.Transparent)
        val defaultLight = CSSShadow(0f, 4f, 12f, 0f, Color(0x1F000000))
        val defaultDark = CSSShadow(0f, 4f, 12f, 0f, Color(0x66000000))

        /**
         * Reads the lengths of a CSS shadow ("0px 4px 12px 0px ...") in order x, y, blur, spread;
         * missing ones are 0, and the colour is the one given. "none" gives [none].
         */
        fun fromString(value: String, color: Color): CSSShadow {
            if (value.trim() == "none") return none
            val lengths = Regex("""(-?\d*\.?\d+)(px)?(?![\w%(])""").findAll(value)
                .map { it.groupValues[1].toFloat() }.toList()
            return CSSShadow(
                lengths.getOrElse(0) { 0f },
                lengths.getOrElse(1) { 0f },
                lengths.getOrElse(2) { 0f },
                lengths.getOrElse(3) { 0f },
                color,
            )
        }
    }
}

/**
 * Draws the shadow as an elevation shadow of its blur and colour; [CSSShadow.none] draws nothing.
 */
fun Modifier.cssShadow(shadow: CSSShadow, shape: Shape): Modifier =
    if (shadow == CSSShadow.none) this
    else this.shadow((shadow.blur / 2).dp, shape, clip = false, ambientColor = shadow.color, spotColor = shadow.color)

val Theme.typeface
    @Composable
    get() = getTypeface()
