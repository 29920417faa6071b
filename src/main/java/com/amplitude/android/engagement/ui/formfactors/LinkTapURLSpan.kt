package com.amplitude.android.engagement.ui.formfactors

import android.text.style.URLSpan
import android.view.View

/**
 * A link span that hands the tapped url to onLinkTap instead of opening it.
 */
class LinkTapURLSpan(url: String, private val onLinkTap: (String) -> Unit) : URLSpan(url) {
    override fun onClick(widget: View) {
        onLinkTap(url)
    }
}
