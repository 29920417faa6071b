package ad.simula.ad.sdk.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * Resolved theme with parsed Compose objects for direct use in UI components
 */
data class ResolvedMenuTheme(
    val titleFont: FontFamily,
    val secondaryFont: FontFamily,
    val titleFontColor: Color,
    val secondaryFontColor: Color,
    val borderColor: Color,
    val backgroundColor: Color
)
