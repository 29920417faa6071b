/*
 * The invitation card's creative as the server sends it (all values CSS-like strings), and the
 * host app's base font settings that the card reads from composition.
 */
package ad.simula.ad.sdk.data

import ad.simula.ad.sdk.util.FontUtil
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import kotlinx.serialization.Serializable

/**
 * A payload without the minigameInvitation key decodes with a null config.
 */
@Serializable
data class MiniGameInvitationCreative(val minigameInvitation: MiniGameInvitationConfig? = null)

/**
 * Every field defaults to null, so any key the server omits stays null.
 */
@Serializable
data class MiniGameInvitationConfig(
    val cardWidth: String? = null,
    val cardCornerRadius: String? = null,
    val cardBackgroundColor: String? = null,
    val cardBorderWidth: String? = null,
    val cardBorderColor: String? = null,
    val charImageAnchor: String? = null,
    val titleText: String? = null,
    val subText: String? = null,
    val ctaText: String? = null,
    val titleTextColor: String? = null,
    val subTextColor: String? = null,
    val ctaTextColor: String? = null,
    val ctaColor: String? = null,
    val closeButtonColor: String? = null,
    val charImage: String? = null,
    val charImageCornerRadius: String? = null,
)

data class AppTheme(val fontFamily: String? = null, val fontSize: Int? = null)

/**
 * Static local, null when no provider is present. A new value recomposes everything under the
 * provider.
 */
val LocalAppTheme: ProvidableCompositionLocal<AppTheme?> = staticCompositionLocalOf { null }

/**
 * Resolution is left entirely to FontUtil.parseFont.
 */
fun resolveFontFamily(fontFamily: String?): FontFamily = FontUtil.parseFont(fontFamily)

/**
 * A null size falls back to 14. For example, null gives 14 and 16 stays 16.
 */
fun resolveBaseFontSize(fontSize: Int?): Int = fontSize ?: 14
