/*
 * Builds the styling values that the engagement UI reads. A Theme holds colors, font sizes,
 * weights, line-height multipliers, layout sizes, shadows and one FormControlTheme per control
 * kind. It turns these into Compose text styles and into width caps per form factor. The companion
 * object builds two themes, light and dark, once during its initialization.
 * fromThemeObjectJsonObject takes a JSON theme payload and picks light or dark as the base from
 * its mode. It then layers variable defaults and overrides, resolves and converts the CSS-style
 * values, and reads each field from the result, falling back to the base theme field by field;
 * component overrides are merged separately and handed to helper functions for each control.
 */
package com.amplitude.android.engagement.ui.theme

import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.amplitude.android.engagement.types.BannerFormFactor
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PopoverFormFactor
import com.amplitude.android.engagement.types.TooltipFormFactor
import org.json.JSONObject

/**
 * Immutable bundle of every style value. Every Color field and all sixteen FormControlTheme slots
 * lack defaults, so any construction must supply them, while the nullable max heights default to
 * null. Sizes are bare Floats, and the text-style methods apply sp to them. The lineHeight fields
 * are multipliers of a font size, not absolute heights.
 */
data class Theme(
    // BASE COLOR
    val accentColor: Color,
    // TYPOGRAPHY
    val fontFamily: String? = null,
    val fontSizeSmall: Float = 12f,
    val fontSizeBase: Float = 14f,
    val fontSizeLarge: Float = 16f,
    val fontSizeXL: Float = 22f,
    val fontWeightRegular: Int = 400,
    val fontWeightMedium: Int = 500,
    val fontWeightSemiBold: Int = 600,
    val fontWeightBold: Int = 700,
    val lineHeightNone: Float = 1.0f,
    val lineHeightTight: Float = 1.2f,
    val lineHeightSnug: Float = 1.375f,
    val lineHeightNormal: Float = 1.5f,
    // COLOR
    val contentPrimaryColor: Color,
    val contentSecondaryColor: Color,
    val contentDisabledColor: Color,
    val linkColor: Color,
    val linkVisited: Color,
    val highlightColor: Color,
    val borderPrimaryColor: Color,
    val borderDisabledColor: Color,
    val backgroundPrimaryColor: Color,
    val backgroundSecondaryColor: Color,
    val backgroundDisabledColor: Color,
    // LAYOUT
    val heightSmall: Float = 16f,
    val layoutCornerRadius: Float = 100f,
    val formControlHeight: Float = 32f,
    val formControlCornerRadius: Float = 6f,
    val formControlPadding: Float = 8f,
    val formControlGaps: Float = 8f,
    val formControlShadow: CSSShadow = CSSShadow.none,
    val formControlBackgroundColor: Color,
    val formControlActiveBackgroundColor: Color,
    val formControlFocusRingColor: Color,
    val formControlFocusRingWidth: Float = 3f,
    val cornerRadius: Float = 8f,
    val padding: Float = 12f,
    val gaps: Float = 8f,
    val shadow: CSSShadow = CSSShadow.defaultLight,
    // FORM FACTOR
    val modalMaxContentWidth: Float = 360f,
    val modalMaxHeight: Float? = null,
    val popoverMaxContentWidth: Float = 300f,
    val popoverMaxHeight: Float? = null,
    val tooltipMaxWidth: Float = 300f,
    val tooltipMaxHeight: Float? = null,
    val checklistWidth: Float = 360f,
    val checklistMaxHeight: Float = 500f,
    // FORM CONTROL
    val buttonPrimary: FormControlTheme,
    val buttonSecondary: FormControlTheme,
    val buttonTertiary: FormControlTheme,
    val iconButtonSecondary: FormControlTheme,
    val iconButtonTertiary: FormControlTheme,
    val inlineButton: FormControlTheme,
    val toggleButton: FormControlTheme,
    val emojiButton: FormControlTheme,
    val numberButton: FormControlTheme,
    val starButton: FormControlTheme,
    val input: FormControlTheme,
    val textarea: FormControlTheme,
    val select: FormControlTheme,
    val radioOption: FormControlTheme,
    val checkbox: FormControlTheme,
    val beacon: FormControlTheme,
) {
    // Turns the theme's fontFamily string into a Compose FontFamily. It must run inside
    // composition because it reads LocalContext.
    @Composable
    fun getFontFamily(): FontFamily {
        val context = LocalContext.current
        // FontLoader gets the fontFamily string, which may be null, and yields a font resource id
        // or null.
        val resId = FontLoader.getFirstValidFontResId(fontFamily, context)

        // With no resource id, the platform default family is used, so a missing or unknown font
        // name does not fail here; the text simply renders in the default font.
        return if (resId != null) FontFamily(Font(resId)) else FontFamily.Default
    }

    /**
     * Get the Typeface for the theme's font family.
     */
    @Composable
    fun getTypeface(): Typeface {
        // Same lookup as getFontFamily, but it returns an android.graphics.Typeface for code
        // outside Compose text styles. The result is non-null, so FontLoader itself decides the
        // fallback.
        val context = LocalContext.current
        return FontLoader.getFirstValidTypeface(fontFamily, context)
    }

    // Title style uses the large size with a snug line height and is semibold unless a weight is
    // passed. With defaults this gives 16sp text, weight 600 and a line height of 16 × 1.375 =
    // 22sp. A passed fontWeight replaces the theme weight outright, so titleFont(700) yields
    // weight 700.
    @Composable
    fun titleFont(fontWeight: Int? = null): TextStyle
    {
        return TextStyle(
            fontSize = fontSizeLarge.sp,
            fontWeight = FontWeight(fontWeight ?: fontWeightSemiBold),
            fontFamily = getFontFamily(),
            lineHeight = (fontSizeLarge * lineHeightSnug).sp,
        )
    }

    // Body style with defaults: 14sp text, medium weight 500 and a line height of 14 × 1.5 = 21sp.
    @Composable
    fun contentFont(fontWeight: Int? = null): TextStyle {
        return TextStyle(
            fontSize = fontSizeBase.sp,
            fontWeight = FontWeight(fontWeight ?: fontWeightMedium),
            fontFamily = getFontFamily(),
            lineHeight = (fontSizeBase * lineHeightNormal).sp,
        )
    }

    // Small style with defaults: 12sp text, semibold weight 600 and a line height of 12 × 1.375 =
    // 16.5sp. Like the other style builders, it calls getFontFamily, so each call repeats the font
    // lookup.
    @Composable
    fun contentSmallFont(fontWeight: Int? = null): TextStyle
    {
        return TextStyle(
            fontSize = fontSizeSmall.sp,
            fontWeight = FontWeight(fontWeight ?: fontWeightSemiBold),
            fontFamily = getFontFamily(),
            lineHeight = (fontSizeSmall * lineHeightSnug).sp,
        )
    }

    // Same size and line height as contentFont (14sp and 21sp), but it defaults to semibold 600
    // instead of medium 500. The two are built separately, so changing one leaves the other as it
    // is.
    @Composable
    fun buttonFont(fontWeight: Int? = null): TextStyle
    {
        return TextStyle(
            fontSize = fontSizeBase.sp,
            fontWeight = FontWeight(fontWeight ?: fontWeightSemiBold),
            fontFamily = getFontFamily(),
            lineHeight = (fontSizeBase * lineHeightNormal).sp,
        )
    }

    // MAX WIDTH
    fun maxContentWidth(step: NudgeStep): Float {
        // Picks the width cap by form factor. Pin and popover share popoverMaxContentWidth (300 by
        // default), a tooltip gets tooltipMaxWidth (300) and a modal gets modalMaxContentWidth
        // (360). Banners get positive infinity, so taking min() with it leaves the available width
        // unchanged. This when is an expression without an else branch, so it compiles only while
        // its cases cover every form factor type; a new form factor needs its own branch here.
        return when (step.formFactor) {
            is ModalFormFactor -> modalMaxContentWidth
            is PinFormFactor,
            is PopoverFormFactor,
            -> popoverMaxContentWidth
            is TooltipFormFactor -> tooltipMaxWidth
            is BannerFormFactor -> Float.POSITIVE_INFINITY
        }
    }

    // Holds the two built-in themes. Both are vals without initializers and are assigned exactly
    // once inside init, so they are complete as soon as the companion object is first used.
    companion object {
        /**
         * Built once in init; every reader of Theme.light gets this same instance.
         */
        val light: Theme
        /**
         * Built once in init; every reader of Theme.dark gets this same instance.
         */
        val dark: Theme

        /**
         * The locals here are only scratch names for building the two themes; just light and dark
         * remain after the block.
         */
        init {
            // LIGHT THEME
            val accentColor = primary
            // The same value feeds both formControlBackgroundColor and the base button, so the
            // theme field and the button background start out equal.
            val formControlBackground = white
            val formControlActiveBackground = activeBackground
            val formControlFocusRing = primary
            // One shadow value is given to the light theme itself, to the light input base and to
            // each raised light button.
            val shadow = CSSShadow.defaultLight

            // Base control style for the light theme. Every light button below is a copy of it
            // with some fields replaced, so any field a copy does not name keeps the value set
            // here or FormControlTheme's own default.
            val button = FormControlTheme(
                backgroundColor = formControlBackground,
                borderColor = border,
                foregroundColor = contentPrimary,
            )

            // The input style starts from the button and adds a shadow, weight 500 and a
            // placeholder color. textarea, select, radioOption and checkbox below are plain copies
            // of it, so in the light theme all five text-entry controls match until a JSON
            // override changes one.
            val input = button.copy(
                backgroundColor = white,
                borderColor = border,
                foregroundColor = contentPrimary,
                shadow = shadow,
                fontWeight = 500,
                placeholderColor = secondary,
            )

            // The light theme lists only colors, shadow and controls; every size takes the
            // constructor default, such as padding 12, cornerRadius 8 and a modal width of 360.
            light =
                Theme(
                    accentColor = accentColor,
                    contentPrimaryColor = contentPrimary,
                    contentSecondaryColor = contentSecondary,
                    contentDisabledColor = contentDisabled,
                    linkColor = contentLink,
                    linkVisited = contentLinkVisited,
                    highlightColor = contentHighlight,
                    borderPrimaryColor = border,
                    borderDisabledColor = borderDisabled,
                    backgroundPrimaryColor = backgroundPrimary,
                    backgroundSecondaryColor = backgroundSecondary,
                    backgroundDisabledColor = backgroundDisabled,
                    formControlBackgroundColor = formControlBackground,
                    formControlActiveBackgroundColor = formControlActiveBackground,
                    formControlFocusRingColor = formControlFocusRing,
                    shadow = shadow,
                    // FORM CONTROL
                    buttonPrimary =
                        button.copy(
                            backgroundColor = primary,
                            borderColor = primary,
                            foregroundColor = white,
                            shadow = shadow,
                        ),
                    buttonSecondary =
                        button.copy(
                            backgroundColor = white,
                            borderColor = border,
                            foregroundColor = secondary,
                            shadow = shadow,
                        ),
                    buttonTertiary =
                        button.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = secondary,
                        ),
                    iconButtonSecondary =
                        button.copy(
                            backgroundColor = white,
                            borderColor = border,
                            foregroundColor = secondary,
                            shadow = shadow,
                        ),
                    iconButtonTertiary =
                        button.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = secondary,
                        ),
                    inlineButton =
                        button.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = secondary,
                            fontWeight = 500,
                        ),
                    toggleButton =
                        button.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = secondary,
                            fontWeight = 500,
                        ),
                    emojiButton =
                        button.copy(
                            backgroundColor = white,
                            borderColor = border,
                            foregroundColor = secondary,
                            shadow = shadow,
                        ),
                    numberButton =
                        button.copy(
                            backgroundColor = white,
                            borderColor = border,
                            foregroundColor = contentPrimary,
                            shadow = shadow,
                        ),
                    starButton =
                        button.copy(
                            backgroundColor = white,
                            borderColor = border,
                            foregroundColor = surveyStarColor,
                            shadow = shadow,
                        ),
                    input = input,
                    textarea = input.copy(),
                    select = input.copy(),
                    radioOption = input.copy(),
                    checkbox = input.copy(),
                    beacon =
                        FormControlTheme(
                            backgroundColor = primary,
                            borderColor = Color.Transparent,
                            foregroundColor = Color.Transparent,
                            cornerRadius = 100f,
                            borderWidth = 16f,
                        ),
                )

            // DARK THEME
            val accentColorDark = primary
            // Dark controls sit on the dark primary background instead of white.
            val formControlBackgroundDark = backgroundPrimaryDark
            // The active background is shared with the light theme.
            val formControlActiveBackgroundDark = activeBackground
            // The focus ring uses the accent at 24% alpha, instead of the opaque accent ring used
            // in the light theme.
            val formControlFocusRingDark = primary.copy(alpha = 0.24f)
            // The dark shadow goes to the dark theme, the dark input base and each raised dark
            // button.
            val shadowDark = CSSShadow.defaultDark

            // Base control style for the dark theme; every dark button is a copy of it with some
            // fields replaced.
            val buttonDark =
                FormControlTheme(
                    backgroundColor = backgroundPrimaryDark,
                    borderColor = borderDark,
                    foregroundColor = contentPrimaryDark,
                )

            // The dark input has white text and a dark placeholder color. Its four copies make
            // textarea, select, radioOption and checkbox match it.
            val inputDark =
                buttonDark.copy(
                    backgroundColor = backgroundPrimaryDark,
                    borderColor = borderDark,
                    foregroundColor = white,
                    shadow = shadowDark,
                    fontWeight = 500,
                    placeholderColor = secondaryDark,
                )

            // The dark theme reuses the light theme's link, visited-link and highlight colors, the
            // primary button colors, the star color and the beacon definition. Every other color
            // is a dark variant.
            dark =
                Theme(
                    accentColor = accentColorDark,
                    contentPrimaryColor = contentPrimaryDark,
                    contentSecondaryColor = contentSecondaryDark,
                    contentDisabledColor = contentDisabledDark,
                    linkColor = contentLink,
                    linkVisited = contentLinkVisited,
                    highlightColor = contentHighlight,
                    borderPrimaryColor = borderDark,
                    borderDisabledColor = borderDisabledDark,
                    backgroundPrimaryColor = backgroundPrimaryDark,
                    backgroundSecondaryColor = backgroundSecondaryDark,
                    backgroundDisabledColor = backgroundDisabledDark,
                    formControlBackgroundColor = formControlBackgroundDark,
                    formControlActiveBackgroundColor = formControlActiveBackgroundDark,
                    formControlFocusRingColor = formControlFocusRingDark,
                    shadow = shadowDark,
                    // FORM CONTROLS
                    buttonPrimary =
                        buttonDark.copy(
                            backgroundColor = primary,
                            borderColor = primary,
                            foregroundColor = white,
                            shadow = shadowDark,
                        ),
                    buttonSecondary =
                        buttonDark.copy(
                            backgroundColor = backgroundPrimaryDark,
                            borderColor = borderDark,
                            foregroundColor = secondaryDark,
                            shadow = shadowDark,
                        ),
                    buttonTertiary =
                        buttonDark.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = secondaryDark,
                        ),
                    iconButtonSecondary =
                        buttonDark.copy(
                            backgroundColor = backgroundPrimaryDark,
                            borderColor = borderDark,
                            foregroundColor = secondaryDark,
                            shadow = shadowDark,
                        ),
                    iconButtonTertiary =
                        buttonDark.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = white,
                        ),
                    inlineButton =
                        buttonDark.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = white,
                            fontWeight = 500,
                        ),
                    toggleButton =
                        buttonDark.copy(
                            backgroundColor = transparent,
                            borderColor = transparent,
                            foregroundColor = secondaryDark,
                            fontWeight = 500,
                        ),
                    emojiButton =
                        buttonDark.copy(
                            backgroundColor = backgroundPrimaryDark,
                            borderColor = borderDark,
                            foregroundColor = white,
                            shadow = shadowDark,
                        ),
                    numberButton =
                        buttonDark.copy(
                            backgroundColor = backgroundPrimaryDark,
                            borderColor = borderDark,
                            foregroundColor = white,
                            shadow = shadowDark,
                        ),
                    starButton =
                        buttonDark.copy(
                            backgroundColor = backgroundPrimaryDark,
                            borderColor = borderDark,
                            foregroundColor = surveyStarColor,
                            shadow = shadowDark,
                        ),
                    input = inputDark,
                    textarea = inputDark.copy(),
                    select = inputDark.copy(),
                    radioOption = inputDark.copy(),
                    checkbox = inputDark.copy(),
                    beacon =
                        FormControlTheme(
                            backgroundColor = primary,
                            borderColor = Color.Transparent,
                            foregroundColor = Color.Transparent,
                            cornerRadius = 100f,
                            borderWidth = 16f,
                        ),
                )
        }

        /**
         * Creates a new theme from a JSON object.
         * @param themeObject ThemeObject, the theme variables JSON object and theme mode
         * @return Created theme
         */
        fun fromThemeObjectJsonObject(themeObject: JSONObject): Theme {
            // JSONObject.get throws JSONException when the mode key is absent, so the payload must
            // carry a mode. The value is turned into a string before ThemeMode parses it.
            val mode = ThemeMode.fromString(mode = themeObject.get("mode").toString())

            // A missing or non-object theme entry becomes an empty object. Every later lookup then
            // finds nothing, and the fields fall back to the base theme.
            var theme: JSONObject? = themeObject.optJSONObject("theme")
            if (theme == null) {
                theme = JSONObject()
            }

            // Base theme for the mode. It supplies every field that the payload omits, or that it
            // gives in a type the casts below reject.
            val defaultTheme: Theme = mode.toDefaultTheme()

            // Light Mode Overrides
            var lightModeObj: JSONObject? = theme.optJSONObject(ThemeMode.LIGHT.mode)
            // Light-mode overrides are read in every mode, so in dark mode they still apply on top
            // of the dark defaults.
            if (lightModeObj == null) {
                lightModeObj = JSONObject()
            }
            var lightOverrides: JSONObject? = lightModeObj.optJSONObject("varOverrides")
            if (lightOverrides == null) {
                lightOverrides = JSONObject()
            }

            // Mode-Specific Defaults and Overrides
            val target = theme.optJSONObject(mode.mode)
            // Section for the requested mode. When the mode is light, this is the same object as
            // lightModeObj.
            val modeSpecificObj = target ?: JSONObject()
            // varDefaults is the layer that the merges below write into.
            var modeDefaults: JSONObject? = modeSpecificObj.optJSONObject("varDefaults")
            if (modeDefaults == null) {
                modeDefaults = JSONObject()
            }
            var modeOverrides: JSONObject? = modeSpecificObj.optJSONObject("varOverrides")
            if (modeOverrides == null) {
                modeOverrides = JSONObject()
            }

            // Layers the variables: it starts from the mode's varDefaults, copies in the light
            // varOverrides, then copies in the mode's varOverrides, and a later put replaces an
            // earlier value under the same key. For example, if the defaults give --base-accent A,
            // the light overrides B and the dark overrides C, dark mode ends with C, and without C
            // it ends with B. In light mode both override sets are the same object, so the second
            // pass changes nothing.
            modeDefaults.also { modeDefaults ->
                lightOverrides.also { lightOverrides ->
                    val keys = lightOverrides.keys()
                    // When varDefaults exists in the payload, optJSONObject returns that nested
                    // object itself, so these puts change the caller's JSONObject in place.
                    while (keys.hasNext()) {
                        val key = keys.next()
                        modeDefaults.put(key, lightOverrides.opt(key))
                    }
                }
                modeOverrides.also { modeOverrides ->
                    val keys = modeOverrides.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        modeDefaults.put(key, modeOverrides.opt(key))
                    }
                }
            }
            // resolveCSSVariables receives the merged set, and its output, not the raw merge, is
            // what gets converted below.
            val resolvedTheme: JSONObject = resolveCSSVariables(modeDefaults)

            // Apply Variables to Android using resolved values. Process CSS units into Android units
            val variables = JSONObject()
            // Converted values go into a fresh object under the same CSS variable names, one entry
            // per key of the resolved set.
            val keys: Iterator<String> = resolvedTheme.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                val themeVariable = resolvedTheme.opt(key)

                // A conversion that throws drops only that one key: the stack trace is printed and
                // the loop goes on. The matching field then falls back to the base theme, and the
                // rest of the theme is still built.
                try {
                    val variable = convertCssToAndroid(themeVariable)
                    variables.put(key, variable)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Merge mode-specific component overrides into the light mode component overrides
            // Light Mode Component Overrides
            var lightModeCompObj: JSONObject? = lightModeObj.optJSONObject("componentOverrides")
            // Component overrides merge like the variables, but per component: the light set is
            // the target, and the mode set is written into it.
            if (lightModeCompObj == null) {
                lightModeCompObj = JSONObject()
            }
            var modeCompObj: JSONObject? = modeSpecificObj.optJSONObject("componentOverrides")
            if (modeCompObj == null) {
                modeCompObj = JSONObject()
            }
            // For each component key in the mode set, if both sides hold objects, the mode's
            // properties are copied into the light object one field at a time. Otherwise the mode
            // value replaces the light entry whole. For example, light primaryButton {a:1,b:2} and
            // mode primaryButton {b:3} give {a:1,b:3}, and if light had no primaryButton the
            // result is {b:3}.
            lightModeCompObj.also { lightModeCompObj ->
                modeCompObj.also { modeCompObj ->
                    val compKeys = modeCompObj.keys()
                    while (compKeys.hasNext()) {
                        val compKey: String = compKeys.next()
                        if (lightModeCompObj.has(compKey)) {
                            val lightComps: JSONObject? = lightModeCompObj.optJSONObject(compKey)
                            val modeComps: JSONObject? = modeCompObj.optJSONObject(compKey)
                            if (lightComps != null && modeComps != null) {
                                val lightModeKeys = modeComps.keys()
                                while (lightModeKeys.hasNext()) {
                                    val lightModeKey: String = lightModeKeys.next()
                                    lightComps.put(lightModeKey, modeComps.opt(lightModeKey))
                                }
                                // lightComps is the object already stored under compKey, so this
                                // put stores the same instance again.
                                lightModeCompObj.put(compKey, lightComps)
                            } else {
                                // One side is not an object, so no field-by-field merge is
                                // possible, and the mode value wins outright whatever its type.
                                lightModeCompObj.put(compKey, modeCompObj.opt(compKey))
                            }
                        } else {
                            // A component that only the mode set has is added as it is.
                            lightModeCompObj.put(compKey, modeCompObj.opt(compKey))
                        }
                    }
                }
            }

            // processComponentOverrides turns the merged component map into the object that is
            // read below by component name.
            val componentOverrides = processComponentOverrides(lightModeCompObj)

            // Android theme components to theme variables
            var primaryButton = componentOverrides.optJSONObject("primaryButton")
            // Each control reads its own component entry. A missing or non-object entry becomes an
            // empty object, so its helper gets no component values and relies on the theme
            // variables and the base theme.
            if (primaryButton == null) {
                primaryButton = JSONObject()
            }

            var secondaryButton = componentOverrides.optJSONObject("secondaryButton")
            if (secondaryButton == null) {
                secondaryButton = JSONObject()
            }

            var tertiaryButton = componentOverrides.optJSONObject("tertiaryButton")
            if (tertiaryButton == null) {
                tertiaryButton = JSONObject()
            }

            // The payload name secondaryIconButton differs from the field name
            // iconButtonSecondary.
            var iconButtonSecondary = componentOverrides.optJSONObject("secondaryIconButton")
            if (iconButtonSecondary == null) {
                iconButtonSecondary = JSONObject()
            }

            var iconButtonTertiary = componentOverrides.optJSONObject("tertiaryIconButton")
            if (iconButtonTertiary == null) {
                iconButtonTertiary = JSONObject()
            }

            var inlineButton = componentOverrides.optJSONObject("inlineButton")
            if (inlineButton == null) {
                inlineButton = JSONObject()
            }

            var toggleButton = componentOverrides.optJSONObject("toggleButton")
            if (toggleButton == null) {
                toggleButton = JSONObject()
            }

            // Rating emoji and rating number entries both go to textButtonDefault below; star
            // ratings go to starButtonDefault.
            var emojiButton = componentOverrides.optJSONObject("nudgeRatingEmojis")
            if (emojiButton == null) {
                emojiButton = JSONObject()
            }

            var numberButton = componentOverrides.optJSONObject("nudgeRatingNumbers")
            if (numberButton == null) {
                numberButton = JSONObject()
            }

            var starButton = componentOverrides.optJSONObject("nudgeRatingStars")
            if (starButton == null) {
                starButton = JSONObject()
            }

            var inputField = componentOverrides.optJSONObject("input")
            if (inputField == null) {
                inputField = JSONObject()
            }

            var textarea = componentOverrides.optJSONObject("textarea")
            if (textarea == null) {
                textarea = JSONObject()
            }

            var select = componentOverrides.optJSONObject("select")
            if (select == null) {
                select = JSONObject()
            }

            var radioOption = componentOverrides.optJSONObject("radioOption")
            if (radioOption == null) {
                radioOption = JSONObject()
            }

            // The payload name is checkboxOption, while the Theme field is checkbox.
            var checkbox = componentOverrides.optJSONObject("checkboxOption")
            if (checkbox == null) {
                checkbox = JSONObject()
            }

            var beacon = componentOverrides.optJSONObject("beacon")
            if (beacon == null) {
                beacon = JSONObject()
            }

            // Layout shadow: a string value is parsed with the chosen color, and without one the
            // base shadow is kept and only recolored. The color is the converted
            // --layout-shadow-color when it came out as a Color, and otherwise the base shadow's
            // color, so a color override alone still recolors the default shadow.
            val shadowValue = variables.opt("--layout-shadow") as? String
            val shadowColor = variables.opt("--layout-shadow-color") as? Color ?: defaultTheme.shadow.color
            val shadow =
                if (shadowValue != null) {
                    CSSShadow.fromString(value = shadowValue, color = shadowColor)
                } else {
                    defaultTheme.shadow.copy(color = shadowColor)
                }

            // The form-control shadow follows the same rule with its own two variables. The
            // built-in light and dark themes leave formControlShadow at CSSShadow.none, so in that
            // case a color override alone only recolors that value.
            val formControlShadowValue = variables.opt("--form-control-shadow") as? String
            val formControlShadowColor = variables.opt("--form-control-shadow-color") as? Color ?: defaultTheme.formControlShadow.color
            val formControlShadow =
                if (formControlShadowValue != null) {
                    CSSShadow.fromString(value = formControlShadowValue, color = formControlShadowColor)
                } else {
                    defaultTheme.formControlShadow.copy(color = formControlShadowColor)
                }

            // Each field takes the converted variable only if it has exactly the expected Kotlin
            // type. For any other type, such as a Double where a Float is expected, as? yields
            // null and ?: uses the base value. fontFamily has no fallback, and padding alone reads
            // through optFloat. Some names differ from their fields: --layout-radius-beacon feeds
            // layoutCornerRadius, --layout-radius-button feeds formControlCornerRadius and
            // --layout-radius-card feeds cornerRadius. The icon buttons reuse the secondary and
            // tertiary helpers, and the five text-entry controls share inputDefault, each with its
            // own component object.
            return Theme(
                accentColor = variables.opt("--base-accent") as? Color ?: defaultTheme.accentColor,
                fontFamily = variables.opt("--font-font-family") as? String,
                fontSizeSmall = variables.opt("--font-size-small") as? Float ?: defaultTheme.fontSizeSmall,
                fontSizeBase = variables.opt("--font-size-base") as? Float ?: defaultTheme.fontSizeBase,
                fontSizeLarge = variables.opt("--font-size-large") as? Float ?: defaultTheme.fontSizeLarge,
                fontSizeXL = variables.opt("--font-size-extra-large") as? Float ?: defaultTheme.fontSizeXL,
                fontWeightRegular = variables.opt("--font-weight-regular") as? Int ?: defaultTheme.fontWeightRegular,
                fontWeightMedium = variables.opt("--font-weight-medium") as? Int ?: defaultTheme.fontWeightMedium,
                fontWeightSemiBold = variables.opt("--font-weight-semibold") as? Int ?: defaultTheme.fontWeightSemiBold,
                fontWeightBold = variables.opt("--font-weight-bold") as? Int ?: defaultTheme.fontWeightBold,
                lineHeightNone = variables.opt("--font-line-height-none") as? Float ?: defaultTheme.lineHeightNone,
                lineHeightTight = variables.opt("--font-line-height-tight") as? Float ?: defaultTheme.lineHeightTight,
                lineHeightSnug = variables.opt("--font-line-height-snug") as? Float ?: defaultTheme.lineHeightSnug,
                lineHeightNormal = variables.opt("--font-line-height-normal") as? Float ?: defaultTheme.lineHeightNormal,
                contentPrimaryColor = variables.opt("--content-primary") as? Color ?: defaultTheme.contentPrimaryColor,
                contentSecondaryColor = variables.opt("--content-secondary") as? Color ?: defaultTheme.contentSecondaryColor,
                contentDisabledColor = variables.opt("--content-disabled") as? Color ?: defaultTheme.contentDisabledColor,
                linkColor = variables.opt("--content-link") as? Color ?: defaultTheme.linkColor,
                linkVisited = variables.opt("--content-link-visited") as? Color ?: defaultTheme.linkVisited,
                highlightColor = variables.opt("--highlight-color") as? Color ?: defaultTheme.highlightColor,
                borderPrimaryColor = variables.opt("--border-primary") as? Color ?: defaultTheme.borderPrimaryColor,
                borderDisabledColor = variables.opt("--border-primary-disabled") as? Color ?: defaultTheme.borderDisabledColor,
                backgroundPrimaryColor = variables.opt("--background-primary") as? Color ?: defaultTheme.backgroundPrimaryColor,
                backgroundSecondaryColor = variables.opt("--background-secondary") as? Color ?: defaultTheme.backgroundSecondaryColor,
                backgroundDisabledColor = variables.opt("--background-disabled") as? Color ?: defaultTheme.backgroundDisabledColor,
                heightSmall = variables.opt("--height-small") as? Float ?: defaultTheme.heightSmall,
                layoutCornerRadius = variables.opt("--layout-radius-beacon") as? Float ?: defaultTheme.layoutCornerRadius,
                formControlHeight = variables.opt("--form-control-height") as? Float ?: defaultTheme.formControlHeight,
                formControlCornerRadius = variables.opt("--layout-radius-button") as? Float ?: defaultTheme.formControlCornerRadius,
                formControlPadding = variables.opt("--form-control-padding-x") as? Float ?: defaultTheme.formControlPadding,
                formControlGaps = variables.opt("--form-control-gap") as? Float ?: defaultTheme.formControlGaps,
                formControlShadow = formControlShadow,
                formControlBackgroundColor = variables.opt("--form-control-background") as? Color ?: defaultTheme.formControlBackgroundColor,
                formControlActiveBackgroundColor = variables.opt("--form-control-active-background") as? Color ?: defaultTheme.formControlActiveBackgroundColor,
                formControlFocusRingColor = variables.opt("--form-control-focus-ring-color") as? Color ?: defaultTheme.formControlFocusRingColor,
                formControlFocusRingWidth = variables.opt("--form-control-focus-ring-width") as? Float ?: defaultTheme.formControlFocusRingWidth,
                cornerRadius = variables.opt("--layout-radius-card") as? Float ?: defaultTheme.cornerRadius,
                padding = optFloat(variables, "--layout-padding") ?: defaultTheme.padding,
                gaps = variables.opt("--layout-gap") as? Float ?: defaultTheme.gaps,
                shadow = shadow,
                modalMaxContentWidth = variables.opt("--modal-width") as? Float ?: defaultTheme.modalMaxContentWidth,
                modalMaxHeight = variables.opt("--modal-max-height") as? Float ?: defaultTheme.modalMaxHeight,
                popoverMaxContentWidth = variables.opt("--popover-width") as? Float ?: defaultTheme.popoverMaxContentWidth,
                popoverMaxHeight = variables.opt("--popover-max-height") as? Float ?: defaultTheme.popoverMaxHeight,
                tooltipMaxWidth = variables.opt("--tooltip-max-width") as? Float ?: defaultTheme.tooltipMaxWidth,
                tooltipMaxHeight = variables.opt("--tooltip-max-height") as? Float ?: defaultTheme.tooltipMaxHeight,
                checklistWidth = variables.opt("--checklist-width") as? Float ?: defaultTheme.checklistWidth,
                checklistMaxHeight = variables.opt("--checklist-max-height") as? Float ?: defaultTheme.checklistMaxHeight,
                buttonPrimary = primaryButtonDefault(theme = variables, component = primaryButton, default = defaultTheme),
                buttonSecondary = secondaryButtonDefault(theme = variables, component = secondaryButton, default = defaultTheme),
                buttonTertiary = tertiaryButtonDefault(theme = variables, component = tertiaryButton, default = defaultTheme),
                iconButtonSecondary = secondaryButtonDefault(theme = variables, component = iconButtonSecondary, default = defaultTheme),
                iconButtonTertiary = tertiaryButtonDefault(theme = variables, component = iconButtonTertiary, default = defaultTheme),
                inlineButton = inlineButtonDefault(theme = variables, component = inlineButton, default = defaultTheme),
                toggleButton = toggleButtonDefault(theme = variables, component = toggleButton, default = defaultTheme),
                emojiButton = textButtonDefault(theme = variables, component = emojiButton, default = defaultTheme),
                numberButton = textButtonDefault(theme = variables, component = numberButton, default = defaultTheme),
                starButton = starButtonDefault(theme = variables, component = starButton, default = defaultTheme),
                input = inputDefault(theme = variables, component = inputField, default = defaultTheme),
                textarea = inputDefault(theme = variables, component = textarea, default = defaultTheme),
                select = inputDefault(theme = variables, component = select, default = defaultTheme),
                radioOption = inputDefault(theme = variables, component = radioOption, default = defaultTheme),
                checkbox = inputDefault(theme = variables, component = checkbox, default = defaultTheme),
                beacon = beaconDefault(theme = variables, component = beacon, default = defaultTheme),
            )
        }
    }
}
