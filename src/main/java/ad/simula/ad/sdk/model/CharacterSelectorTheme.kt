package ad.simula.ad.sdk.model

/**
 * Theme configuration for the character selector screen.
 *
 * All fields are optional.
 */
data class CharacterSelectorTheme(
    /** Background color */
    val backgroundColor: String? = null,
    /** Title text color */
    val titleFontColor: String? = null,
    /** Secondary text color */
    val secondaryFontColor: String? = null,
    /** Accent color */
    val accentColor: String? = null,
    /** Call-to-action text color */
    val ctaFontColor: String? = null,
    /** Character card background color */
    val cardBackgroundColor: String? = null,
    /** Character card border color */
    val cardBorderColor: String? = null,
    /** Character card corner radius */
    val cardCornerRadius: Int? = null,
    /** Font family name for title/subtitle */
    val fontFamily: String? = null,
)
