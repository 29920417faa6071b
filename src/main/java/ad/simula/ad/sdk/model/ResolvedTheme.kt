/*
 * Turns raw, nullable theme settings into resolved theme objects that hold Compose Color and
 * FontFamily values, with one resolve extension per theme kind. Each function replaces a null
 * field with a fixed default string or number, then parses strings through ColorUtil.parseColor or
 * FontUtil.parseFont. The functions share no state and depend on no call order, so any theme can
 * be resolved whenever a component needs it.
 */
package ad.simula.ad.sdk.model

import ad.simula.ad.sdk.util.ColorUtil
import ad.simula.ad.sdk.util.FontUtil

import androidx.compose.ui.graphics.Color

/**
 * Convert raw MiniGameTheme to ResolvedMenuTheme with parsed Compose objects.
 */
fun MiniGameTheme.resolve(): ResolvedMenuTheme {
    // Both fonts fall back to the same font stack string. A null backgroundColor skips parsing and
    // uses a Color constant directly, while the other null colors fall back to CSS-style strings
    // that still go through parseColor.
    return ResolvedMenuTheme(
        titleFont = FontUtil.parseFont(titleFont ?: "Inter, system-ui, sans-serif"),
        secondaryFont = FontUtil.parseFont(secondaryFont ?: "Inter, system-ui, sans-serif"),
        titleFontColor = ColorUtil.parseColor(titleFontColor ?: "#ffffff"),
        secondaryFontColor = ColorUtil.parseColor(secondaryFontColor ?: "rgba(255, 255, 255, 0.75)"),
        borderColor = ColorUtil.parseColor(borderColor ?: "rgba(255, 255, 255, 0.06)"),
        backgroundColor = backgroundColor?.let { ColorUtil.parseColor(it) } ?: Color(0xFF0B0B0F)
    )
}

/**
 * Convert raw MiniGameInvitationTheme to ResolvedInvitationTheme with parsed Compose objects.
 */
fun MiniGameInvitationTheme.resolve(): ResolvedInvitationTheme {
    // Default color fallback
    val defaultTextColor = textColor ?: "#FFFFFF"
    
    // Title, sub and CTA text colors each fall back to textColor, or to white when it is null.
    // Setting only textColor recolors all four, while setting titleTextColor changes only the
    // title. fontFamily is passed to parseFont as is, even when null.
    return ResolvedInvitationTheme(
        cornerRadius = cornerRadius ?: 16,
        backgroundColor = ColorUtil.parseColor(backgroundColor ?: "rgba(0, 0, 0, 0.65)"),
        titleTextColor = ColorUtil.parseColor(titleTextColor ?: defaultTextColor),
        subTextColor = ColorUtil.parseColor(subTextColor ?: defaultTextColor),
        ctaTextColor = ColorUtil.parseColor(ctaTextColor ?: defaultTextColor),
        textColor = ColorUtil.parseColor(defaultTextColor),
        ctaColor = ColorUtil.parseColor(ctaColor ?: "#3B82F6"),
        charImageCornerRadius = charImageCornerRadius ?: 12,
        charImageAnchor = charImageAnchor ?: "left",
        borderWidth = borderWidth ?: 1,
        borderColor = ColorUtil.parseColor(borderColor ?: "rgba(255, 255, 255, 0.1)"),
        font = FontUtil.parseFont(fontFamily),
        fontSize = fontSize ?: 16
    )
}

/**
 * Convert raw MiniGameInterstitialTheme to ResolvedInterstitialTheme with parsed Compose objects.
 */
fun MiniGameInterstitialTheme.resolve(): ResolvedInterstitialTheme {
    // Several fields change name here: ctaCornerRadius becomes cornerRadius, characterSize becomes
    // avatarSize, and ctaColor becomes ctaBackgroundColor. For example, a theme with no values set
    // gets a 120 avatar and a 24 title size.
    return ResolvedInterstitialTheme(
        cornerRadius = ctaCornerRadius ?: 16,
        avatarSize = characterSize ?: 120,
        titleColor = ColorUtil.parseColor(titleTextColor ?: "#FFFFFF"),
        titleFontSize = titleFontSize ?: 24,
        ctaTextColor = ColorUtil.parseColor(ctaTextColor ?: "#FFFFFF"),
        ctaFontSize = ctaFontSize ?: 16,
        font = FontUtil.parseFont(fontFamily),
        ctaBackgroundColor = ColorUtil.parseColor(ctaColor ?: "#3B82F6")
    )
}

/**
 * Convert raw MiniGameButtonTheme to ResolvedButtonTheme with parsed Compose objects.
 */
fun MiniGameButtonTheme.resolve(): ResolvedButtonTheme {
    // Default color fallback
    val defaultBgColor = backgroundColor ?: "#3B82F6"
    // The color is parsed once so that the same Color serves as both the background and the
    // pulsate fallback.
    val parsedBgColor = ColorUtil.parseColor(defaultBgColor)
    
    return ResolvedButtonTheme(
        cornerRadius = cornerRadius ?: 8,
        backgroundColor = parsedBgColor,
        textColor = ColorUtil.parseColor(textColor ?: "#FFFFFF"),
        fontSize = fontSize ?: 14,
        font = FontUtil.parseFont(fontFamily),
        borderWidth = borderWidth ?: 0,
        borderColor = ColorUtil.parseColor(borderColor ?: "transparent"),
        pulsateColor = if (!pulsateColor.isNullOrBlank()) {
            // Only a non-blank string reaches this call, so a value such as "  " counts as absent
            // instead of being parsed.
            ColorUtil.parseColor(pulsateColor)
        } else {
            // For example, when both pulsateColor and backgroundColor are null, the pulse uses the
            // parsed "#3B82F6", the same color as the button.
            parsedBgColor
        },
        badgeColor = ColorUtil.parseColor(badgeColor ?: "#EF4444")
    )
}

/**
 * Convert raw CharacterSelectorTheme to ResolvedCharacterSelectorTheme with parsed Compose objects.
 */
fun CharacterSelectorTheme.resolve(): ResolvedCharacterSelectorTheme {
    // Source names are mapped: titleFontColor becomes titleColor, secondaryFontColor becomes
    // labelColor, accentColor becomes badgeColor, ctaFontColor becomes textColor, and
    // cardCornerRadius becomes cornerRadius.
    return ResolvedCharacterSelectorTheme(
        backgroundColor = ColorUtil.parseColor(backgroundColor ?: "#000000"),
        titleColor = ColorUtil.parseColor(titleFontColor ?: "#ffffff"),
        labelColor = ColorUtil.parseColor(secondaryFontColor ?: "#ffffff"),
        badgeColor = ColorUtil.parseColor(accentColor ?: "#3d9a66"),
        textColor = ColorUtil.parseColor(ctaFontColor ?: "#ffffff"),
        cardBackgroundColor = ColorUtil.parseColor(cardBackgroundColor ?: "#14161a"),
        cardBorderColor = ColorUtil.parseColor(cardBorderColor ?: "#343a42"),
        cornerRadius = cardCornerRadius ?: 18,
        font = FontUtil.parseFont(fontFamily ?: "-apple-system, SF Pro Text, system-ui, Roboto, Arial, sans-serif")
    )
}
