/*
 * Raw theme settings as the host app gives them (CSS-like strings and numbers, all optional), the
 * invitation's entry animations, and the resolved themes ResolvedTheme.kt builds from them.
 */
package ad.simula.ad.sdk.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * Every field is nullable with a null default, so a host can set any subset.
 */
data class MiniGameTheme(
    val titleFont: String? = null,
    val secondaryFont: String? = null,
    val titleFontColor: String? = null,
    val secondaryFontColor: String? = null,
    val borderColor: String? = null,
    val backgroundColor: String? = null,
)

/**
 * Colours are strings and sizes are plain Ints. Anything left null is left for the resolving step
 * to fill.
 */
data class MiniGameInvitationTheme(
    val cornerRadius: Int? = null,
    val textColor: String? = null,
    val backgroundColor: String? = null,
    val titleTextColor: String? = null,
    val subTextColor: String? = null,
    val ctaTextColor: String? = null,
    val ctaColor: String? = null,
    val charImageCornerRadius: Int? = null,
    val charImageAnchor: String? = null,
    val borderWidth: Int? = null,
    val borderColor: String? = null,
    val fontFamily: String? = null,
    val fontSize: Int? = null,
)

/**
 * Raw settings for the interstitial. Its field names differ from those of
 * ResolvedInterstitialTheme.
 */
data class MiniGameInterstitialTheme(
    val ctaCornerRadius: Int? = null,
    val characterSize: Int? = null,
    val titleTextColor: String? = null,
    val titleFontSize: Int? = null,
    val ctaTextColor: String? = null,
    val ctaFontSize: Int? = null,
    val ctaColor: String? = null,
    val fontFamily: String? = null,
)

/**
 * Like the other raw themes, all fields are optional, including the pulsate and badge colours.
 */
data class MiniGameButtonTheme(
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val fontFamily: String? = null,
    val borderColor: String? = null,
    val pulsateColor: String? = null,
    val badgeColor: String? = null,
    val cornerRadius: Int? = null,
    val fontSize: Int? = null,
    val borderWidth: Int? = null,
)

/**
 * NONE shows the invitation with no entry animation.
 */
enum class MiniGameInvitationAnimation { SLIDE_UP, FADE_IN, NONE }

/**
 * Fully resolved, with no nullable fields: colours are Compose Colors and the font is a
 * FontFamily.
 */
data class ResolvedInvitationTheme(
    val cornerRadius: Int,
    val backgroundColor: Color,
    val titleTextColor: Color,
    val subTextColor: Color,
    val ctaTextColor: Color,
    val textColor: Color,
    val ctaColor: Color,
    val charImageCornerRadius: Int,
    val charImageAnchor: String,
    val borderWidth: Int,
    val borderColor: Color,
    val font: FontFamily,
    val fontSize: Int,
)

/**
 * Every value is required, so building one needs all eight already resolved.
 */
data class ResolvedInterstitialTheme(
    val cornerRadius: Int,
    val avatarSize: Int,
    val titleColor: Color,
    val titleFontSize: Int,
    val ctaTextColor: Color,
    val ctaFontSize: Int,
    val font: FontFamily,
    val ctaBackgroundColor: Color,
)

/**
 * Resolved button values, with sizes as plain Ints.
 */
data class ResolvedButtonTheme(
    val cornerRadius: Int,
    val backgroundColor: Color,
    val textColor: Color,
    val fontSize: Int,
    val font: FontFamily,
    val borderWidth: Int,
    val borderColor: Color,
    val pulsateColor: Color,
    val badgeColor: Color,
)

/**
 * Holds only resolved values, with no raw counterpart among these themes.
 */
data class ResolvedCharacterSelectorTheme(
    val backgroundColor: Color,
    val titleColor: Color,
    val labelColor: Color,
    val badgeColor: Color,
    val textColor: Color,
    val cardBackgroundColor: Color,
    val cardBorderColor: Color,
    val cornerRadius: Int,
    val font: FontFamily,
)
