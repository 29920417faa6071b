/*
 * Opens a creative's tracking URL with a view intent, launching from the application context so no
 * activity is needed.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.StoreOpen
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Routes a creative's CTA through its tracking URL.
 *
 * Uses `context.applicationContext.startActivity` with `FLAG_ACTIVITY_NEW_TASK`.
 */
internal object CreativeCtaRouter {
    /**
     * Resolve the click URL for a creative. Blank → no click.
     */
    internal fun targetUrl(trackingUrl: String?): String? {
        // Null, empty or whitespace-only URLs give null, which makes open return without launching
        // anything.
        if (trackingUrl.isNullOrBlank()) return null
        return trackingUrl
    }

    fun open(
        context: Context,
        trackingUrl: String?,
        @Suppress("UNUSED_PARAMETER") destination: String,
        storeOpen: StoreOpen? = null,
    ) {
        val url = targetUrl(trackingUrl) ?: return
        // Failures to start the activity are ignored.
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity,
            // and starting an activity from it without the flag throws.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A missing handler for the URL raises an exception that runCatching swallows.
            context.applicationContext.startActivity(intent)
        }
    }
}
