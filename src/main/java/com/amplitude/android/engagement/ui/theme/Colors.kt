/*
 * Top-level ARGB colour constants; each name ending in Dark has an unsuffixed counterpart of the
 * same stem in the light palette.
 */
package com.amplitude.android.engagement.ui.theme

import androidx.compose.ui.graphics.Color

// Base palette of the built-in light and dark themes (Theme.light / Theme.dark).
val primary = Color(0xFF1E61F0)
/**
 * Same value as contentDisabled and contentSecondaryDark.
 */
val secondary = Color(0xFF5A5E68)
val secondaryDark = Color(0xFFB4B7BE)
val white = Color(0xFFFFFFFF)
val transparent = Color(0x00000000)
val activeBackground = Color(0xFFEBF2FE)
val surveyStarColor = Color(0xFFFFB800)

/**
 * Light-theme roles for text, links, highlight, borders and backgrounds.
 */
val contentPrimary = Color(0xFF1E2024)
val contentSecondary = Color(0xFF5A5E68)
val contentDisabled = Color(0xFFB4B7BE)
val contentLink = Color(0xFF1E61F0)
val contentLinkVisited = Color(0xFF6D3BD8)
val contentHighlight = Color(0xFFFFF3C4)
val border = Color(0xFFDEDFE2)
val borderDisabled = Color(0xFFEDEEF0)
val backgroundPrimary = Color(0xFFFFFFFF)
val backgroundSecondary = Color(0xFFF4F5F6)
val backgroundDisabled = Color(0xFFF4F5F6)

/**
 * Dark-theme versions of those roles; the link and highlight roles have no dark entry in this set.
 */
val contentPrimaryDark = Color(0xFFFFFFFF)
val contentSecondaryDark = Color(0xFFB4B7BE)
val contentDisabledDark = Color(0xFF5A5E68)
val borderDark = Color(0xFF3A3D44)
val borderDisabledDark = Color(0xFF2A2C31)
val backgroundPrimaryDark = Color(0xFF1E2024)
val backgroundSecondaryDark = Color(0xFF2A2C31)
val backgroundDisabledDark = Color(0xFF2A2C31)
