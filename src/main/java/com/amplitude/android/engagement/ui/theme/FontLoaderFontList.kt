package com.amplitude.android.engagement.ui.theme

import kotlin.text.MatchResult

/**
 * Returns the first capture among groups 1 to 3 that matched, or null if none did.
 */
private val FontLoaderFontList = { matchResult: MatchResult ->
    matchResult.groups[1]?.value
        ?: (matchResult.groups[2]?.value ?: matchResult.groups[3]?.value)
}
