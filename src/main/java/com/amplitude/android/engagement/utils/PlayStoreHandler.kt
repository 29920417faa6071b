/*
 * Starts an in-app review on the activity the engagement monitor currently tracks and, if that
 * fails and a package name is known, opens the app's store listing instead. handleAppReviewAction
 * first requests review info, then launches the flow with it, and sends either failure to
 * openPlayStoreListing. openPlayStoreListing tries a market URI first and a web URI second. Both
 * review steps run in completion listeners, so the call returns before any outcome is known.
 */
package com.amplitude.android.engagement.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Internal helpers for opening Google Play for review workflows.
 */
internal object PlayStoreHandler {
    /**
     * Requests a Play Store review flow and falls back to opening the app page when unavailable.
     */
    fun handleAppReviewAction(packageName: String? = null) {
        // The activity is read once here, and both listeners use this same instance even if the
        // current activity changes later.
        val context = AmplitudeEngagementActivityMonitor.activity
        if (context == null) {
            AmplitudeEngagementImpl.logger.error("PlayStoreHandler: No current activity available for app review.")
            return
        }

        val manager = ReviewManagerFactory.create(context)

        // Launching needs the ReviewInfo from a successful request, so the launch is chained
        // inside this listener rather than issued alongside it.
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(context, request.result)
                    .addOnCompleteListener { flow ->
                        if (flow.isSuccessful) {
                            AmplitudeEngagementImpl.logger.log("PlayStoreHandler: Play Store review requested via ReviewManagerFactory.")
                        } else {
                            AmplitudeEngagementImpl.logger.error("Failed to request review flow: ${flow.exception?.message}")
                            // If the launch fails and no package name was given, nothing happens
                            // beyond the error log above.
                            if (packageName != null) {
                                openPlayStoreListing(packageName, context)
                            }
                        }
                    }
            } else {
                AmplitudeEngagementImpl.logger.error("PlayStoreHandler: Failed to request review flow: ${request.exception?.message}")
                // Fallback to opening the Play Store listing for the app.
                packageName?.let {
                    openPlayStoreListing(it, context)
                } ?: AmplitudeEngagementImpl.logger.error("PlayStoreHandler: Failed to open app page - no package name.")
            }
        }
    }

    /**
     * Builds the `market://` URI for a package.
     */
    private fun getStoreUri(packageName: String): Uri {
        return Uri.parse(String.format("market://details?id=%s", packageName))
    }

    /**
     * Builds the web fallback URI for the Play Store listing.
     */
    private fun getWebUri(packageName: String): Uri {
        return Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", packageName))
    }

    /**
     * Only ActivityNotFoundException moves on to the next option, and any other exception from
     * startActivity escapes to the calling listener.
     */
    private fun openPlayStoreListing(packageName: String, activity: Activity) {
        val marketIntent = Intent(Intent.ACTION_VIEW, getStoreUri(packageName))
        val webIntent = Intent(Intent.ACTION_VIEW, getWebUri(packageName))

        try {
            activity.startActivity(marketIntent)
            AmplitudeEngagementImpl.logger.log("PlayStoreHandler: Play Store listing opened via ${marketIntent.data}.")
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(webIntent)
                AmplitudeEngagementImpl.logger.log("PlayStoreHandler:Play Store listing opened via ${webIntent.data}.")
            } catch (webException: ActivityNotFoundException) {
                AmplitudeEngagementImpl.logger.error("PlayStoreHandler: Failed to open Play Store for package: $packageName.")
            }
        }
    }
}
