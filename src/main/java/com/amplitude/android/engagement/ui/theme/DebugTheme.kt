/*
 * Holds fixed spacing, text sizes, ARGB colours and debug-button dimensions as constants of one
 * object; the only derived value is the button radius, computed from the button size.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object DebugTheme {
    // Common
    val smallGaps = 8.dp
    val mediumGaps = 16.dp
    val fontSizeSmall = 14.sp
    val fontSizeMedium = 16.sp

    // Modal and row colors
    val modalBackground = Color(0xFFF4F5F6)
    val rowBackground = Color(0xFFFFFFFF)
    val rowBorder = Color(0xFFDEDFE2)

    // Monochrome colors
    val monochromePlus02 = Color(0xFF5A5E68)
    val monochromePlus05 = Color(0xFF1E2024)
    val monochromeBase = Color(0xFF8A8E99)
    /**
     * Same value as rowBorder, but it is a separate constant, so changing one leaves the other as
     * it is.
     */
    val monochromeMinus03 = Color(0xFFDEDFE2)
    val monochromeMinus05 = Color(0xFFFFFFFF)
    val monochromePlus01 = Color(0xFF71757F)
    val monochromePlus03 = Color(0xFF454850)
    val monochromePlus04 = Color(0xFF2E3036)
    val monochromePlus08 = Color(0xFF000000)
    val separatorSubtle = Color(0xFFEDEEF0)
    val textOnBase = Color(0xFFFFFFFF)

    // Alerts
    val alertErrorBase = Color(0xFFD92D20)
    val surfaceSuccessBase = Color(0xFFE7F6EE)
    val surfaceSuccessTxntPlus01 = Color(0xFF0A7640)
    val alertNoticeBase = Color(0xFFE77427)
    /**
     * Same colour as surfaceSuccessTxntPlus01; the two are kept as separate constants.
     */
    val alertPositivePlus02 = Color(0xFF0A7640)
    val alertNoticePlus02 = Color(0xFF9D5125)
    val alertNoticeMinus01 = Color(0xFFFADECD)
    val alertNoticeMinus02 = Color(0xFFFDF5F1)
    val alertInformativePlus02 = Color(0xFF0F307B)
    val alertInformativeMinus01 = Color(0xFFD5E9FF)
    val alertInformativeMinus02 = Color(0xFFEBF5FF)

    // Analytics
    val analyticsCorePlus05 = Color(0xFF071840)
    val analyticsCorePrimaryBase = Color(0xFF1E61F0)
    /**
     * Same RGB as analyticsCorePrimaryBase with alpha 0x14 (20 of 255, about 8%), giving a faint
     * tint of that colour.
     */
    val analyticsCorePrimary8 = Color(0x141E61F0)

    // Button
    val debugButtonSize = 50.dp
    val debugButtonBorderSize = 4.dp
    /**
     * Half of debugButtonSize: 50.dp / 2 = 25.dp, which rounds a square of that size into a circle
     * when used as its corner radius.
     */
    val debugButtonRadius = debugButtonSize / 2
}
