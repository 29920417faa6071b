/*
 * Expands var() references among theme variables, converts single CSS strings into Color, Int font
 * weights or Float lengths, applies that to every component object, and layers the results over a
 * default Theme's FormControlTheme entries. formControl only accepts values already typed as
 * Color, Number or Int, so conversion must come first; an unconverted string such as "8px" is
 * ignored and the base value kept.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color
import org.json.JSONObject

/*
 * Turn the server's CSS theme variables and component overrides into Android values for
 * Theme.fromThemeObjectJsonObject.
 */

private val varReference = Regex("""var\(\s*(--[\w-]+)\s*(?:,\s*([^()]*(?:\([^()]*\))?[^()]*))?\)""")

/**
 * Replaces each `var(--name)` / `var(--name, fallback)` in the string values by the value of that
 * variable, following chains of variables (up to 10 deep, so a cycle ends).
 */
fun resolveCSSVariables(variables: JSONObject): JSONObject {
    val resolved = JSONObject()
    // Non-strings and strings without var( come back as they are; past depth 10 the raw text,
    // var() included, is returned.
    fun resolve(value: Any?, depth: Int): Any? {
        if (value !is String || depth > 10 || !value.contains("var(")) return value
        // A value that is a single var() yields the referenced value itself, keeping its type:
        // "var(--a)" with --a = 4 gives the number 4, and with --a missing, "var(--a, 8px)" gives
        // "8px".
        val whole = varReference.matchEntire(value.trim())
        if (whole != null) {
            val target = variables.opt(whole.groupValues[1]) ?: whole.groupValues[2].ifEmpty { null }
            return resolve(target, depth + 1)
        }
        // References inside longer text are replaced as text; a missing variable uses its fallback
        // text, or nothing if it has none, so "1px solid var(--c)" with --c absent becomes "1px
        // solid ".
        return varReference.replace(value) { m ->
            (resolve(variables.opt(m.groupValues[1]), depth + 1) ?: m.groupValues[2]).toString()
        }
    }
    // Null results are stored as JSONObject.NULL because put with null would remove the key.
    variables.keys().forEach { key -> resolved.put(key, resolve(variables.opt(key), 0) ?: JSONObject.NULL) }
    return resolved
}

/**
 * Accepts comma, space or slash separators; group 4 is alpha and group 5 a trailing percent sign
 * on it.
 */
private val rgbPattern = Regex("""rgba?\(\s*([\d.]+)[\s,]+([\d.]+)[\s,]+([\d.]+)(?:[\s,/]+([\d.]+)(%)?)?\s*\)""")
private val lengthPattern = Regex("""(-?\d*\.?\d+)(px|dp|rem|em)?""")

/**
 * One CSS value to an Android value: a colour (#rgb, #rgba, #rrggbb, #rrggbbaa, rgb(), rgba(),
 * transparent) to Color; a font weight (100..900 in hundreds, normal, bold) to Int; a length
 * (px, dp, rem = 16) or other number to Float; anything else as its string.
 */
fun convertCssToAndroid(value: Any?): Any {
    // An Int off the weight grid, such as 450, becomes 450f; 500 stays the Int 500.
    when (value) {
        null, JSONObject.NULL -> return ""
        is Color -> return value
        is Int -> return if (value in 100..900 && value % 100 == 0) value else value.toFloat()
        is Number -> return value.toFloat()
        !is String -> return value.toString()
    }
    val text = (value as String).trim()
    val lower = text.lowercase()
    when {
        lower == "transparent" -> return Color.Transparent
        lower == "normal" -> return 400
        lower == "bold" -> return 700
        // A malformed hex such as "#12345" gives null here, then fails the length match below and
        // comes back as the original text.
        lower.startsWith("#") -> parseHexColor(lower.substring(1))?.let { return it }
        lower.startsWith("rgb") -> rgbPattern.matchEntire(lower)?.let { m ->
            val (r, g, b) = m.destructured
            // "50%" gives 0.5, a bare "0.5" stays 0.5 and no alpha gives 1; alpha is clamped to
            // 0..1.
            val alpha = m.groupValues[4].toFloatOrNull()?.let { if (m.groupValues[5] == "%") it / 100f else it } ?: 1f
            return Color(r.toFloat() / 255f, g.toFloat() / 255f, b.toFloat() / 255f, alpha.coerceIn(0f, 1f))
        }
    }
    lengthPattern.matchEntire(lower)?.let { m ->
        val number = m.groupValues[1].toFloat()
        // A unitless whole number from 100 to 900 in hundreds counts as a font weight: "600" gives
        // the Int 600, while "600px" and "650" give Floats.
        if (m.groupValues[2].isEmpty() && number.toInt().toFloat() == number && number.toInt() in 100..900 && number.toInt() % 100 == 0) {
            return number.toInt()
        }
        // rem and em both scale by 16, so "1.5rem" gives 24f; px, dp and bare numbers keep their
        // value.
        return if (m.groupValues[2].endsWith("em")) number * 16f else number
    }
    return text
}

private fun parseHexColor(hex: String): Color? {
    val full =
        when (hex.length) {
            // Short forms double each digit: "f0a" becomes "ff00aa" and "f0a8" becomes "ff00aa88".
            3, 4 -> hex.map { "$it$it" }.joinToString("")
            6, 8 -> hex
            else -> return null
        }
    val rgb = full.substring(0, 6).toLongOrNull(16) ?: return null
    // CSS puts alpha last but Color's Long is ARGB, so the alpha byte is shifted to the top; six
    // digits get full opacity.
    val alpha = if (full.length == 8) full.substring(6, 8).toLongOrNull(16) ?: return null else 0xFFL
    return Color((alpha shl 24) or rgb)
}

/**
 * Converts every value of every component object ({"primaryButton": {"backgroundColor": "#fff"}})
 * with [convertCssToAndroid]; entries that are no object are kept as they are.
 */
fun processComponentOverrides(componentOverrides: JSONObject): JSONObject {
    val result = JSONObject()
    componentOverrides.keys().forEach { name ->
        val component = componentOverrides.optJSONObject(name)
        if (component == null) {
            result.put(name, componentOverrides.opt(name))
        } else {
            val converted = JSONObject()
            component.keys().forEach { key ->
                try {
                    // A value whose conversion throws is printed and left out, so formControl
                    // falls back to the base for that key.
                    converted.put(key, convertCssToAndroid(component.opt(key)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            result.put(name, converted)
        }
    }
    return result
}

/**
 * Only numeric values count; a Color or an unconverted string gives null.
 */
fun optFloat(json: JSONObject, key: String): Float? = (json.opt(key) as? Number)?.toFloat()

/**
 * A control's look: the shared form-control variables, then the given accent variable for its
 * background and border, then the component's own keys (backgroundColor, borderColor, color,
 * placeholderColor, activeBackgroundColor, borderRadius, borderWidth, height, padding, width,
 * fontWeight, shadow, starColor, starColorSelected) over [base].
 */
private fun formControl(theme: JSONObject, component: JSONObject, base: FormControlTheme, accentVariable: String? = null): FormControlTheme {
    val accent = accentVariable?.let { theme.opt(it) as? Color }
    // Read before shadow so that a component's shadow string takes the component's shadowColor, or
    // else the base shadow's colour.
    val shadowColor = component.opt("shadowColor") as? Color ?: base.shadow.color
    // Each field takes the component's key first, then a theme variable where one is read, then
    // the base; fontWeight only takes an Int, so a converted 450f leaves the base weight.
    return base.copy(
        backgroundColor = component.opt("backgroundColor") as? Color ?: accent ?: base.backgroundColor,
        borderColor = component.opt("borderColor") as? Color ?: accent ?: base.borderColor,
        foregroundColor = component.opt("color") as? Color ?: base.foregroundColor,
        placeholderColor = component.opt("placeholderColor") as? Color ?: base.placeholderColor,
        activeBackgroundColor = component.opt("activeBackgroundColor") as? Color ?: base.activeBackgroundColor,
        cornerRadius = optFloat(component, "borderRadius") ?: optFloat(theme, "--layout-radius-button") ?: base.cornerRadius,
        borderWidth = optFloat(component, "borderWidth") ?: base.borderWidth,
        height = optFloat(component, "height") ?: optFloat(theme, "--form-control-height") ?: base.height,
        padding = optFloat(component, "padding") ?: optFloat(theme, "--form-control-padding-x") ?: base.padding,
        width = optFloat(component, "width") ?: base.width,
        fontWeight = component.opt("fontWeight") as? Int ?: base.fontWeight,
        shadow = (component.opt("shadow") as? String)?.let { CSSShadow.fromString(it, shadowColor) } ?: base.shadow,
        baseAccent = theme.opt("--base-accent") as? Color ?: base.baseAccent,
        nudgeRatingStarColor = component.opt("starColor") as? Color ?: base.nudgeRatingStarColor,
        nudgeRatingStarColorSelected = component.opt("starColorSelected") as? Color ?: base.nudgeRatingStarColorSelected,
    )
}

/**
 * Only this and beaconDefault pass --base-accent, so only primary buttons and the beacon take the
 * accent as background and border when the component sets neither.
 */
fun primaryButtonDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.buttonPrimary, "--base-accent")

fun secondaryButtonDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.buttonSecondary)

fun tertiaryButtonDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.buttonTertiary)

fun inlineButtonDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.inlineButton)

fun toggleButtonDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.toggleButton)

/**
 * Builds on the default theme's numberButton entry.
 */
fun textButtonDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.numberButton)

fun starButtonDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.starButton)

fun inputDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.input)

fun beaconDefault(theme: JSONObject, component: JSONObject, default: Theme): FormControlTheme =
    formControl(theme, component, default.beacon, "--base-accent")
