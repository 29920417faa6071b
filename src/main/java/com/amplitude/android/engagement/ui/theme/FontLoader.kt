package com.amplitude.android.engagement.ui.theme

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * Returns the first capture among groups 1 to 3 that matched, or null if none did.
 */
private val firstMatchedGroup = { matchResult: MatchResult ->
    matchResult.groups[1]?.value
        ?: (matchResult.groups[2]?.value ?: matchResult.groups[3]?.value)
}

/**
 * Finds a typeface for a CSS font-family list such as `"Inter", 'Open Sans', sans-serif`: the
 * names are tried in order, first as font resources of the app (lower case, spaces and dashes
 * as underscores), then as system families; nothing found gives Typeface.DEFAULT.
 */
object FontLoader {
    private val familyPattern = Regex("""\s*(?:"([^"]+)"|'([^']+)'|([^,]+))\s*,?""")

    private fun families(fontFamily: String?): List<String> =
        fontFamily?.let { list -> familyPattern.findAll(list).mapNotNull { firstMatchedGroup(it)?.trim() }.filter { it.isNotEmpty() }.toList() }
            ?: emptyList()

    fun getFirstValidFontResId(fontFamily: String?, context: Context): Int? =
        families(fontFamily).firstNotNullOfOrNull { name ->
            val resName = name.lowercase().replace(' ', '_').replace('-', '_')
            context.resources.getIdentifier(resName, "font", context.packageName).takeIf { it != 0 }
        }

    fun getFirstValidTypeface(fontFamily: String?, context: Context): Typeface {
        getFirstValidFontResId(fontFamily, context)?.let { resId ->
            ResourcesCompat.getFont(context, resId)?.let { return it }
        }
        return families(fontFamily).firstNotNullOfOrNull { name ->
            Typeface.create(name, Typeface.NORMAL).takeIf { it != Typeface.DEFAULT }
        } ?: Typeface.DEFAULT
    }
}
