/*
 * Turns a render request from the bridge into a nudge mounted on the current activity. renderNudge
 * decodes the nudge, an optional step index, an optional theme and optional survey responses from
 * the argument object. It then posts work to the UI thread that either moves an already-mounted
 * carousel to the requested step or mounts a fresh view manager. That view manager replaces any
 * existing one for the variant. State is shared with later calls through the engagement's
 * view-manager and carousel-controller maps keyed by variantId, and applyThemeFixes widens the
 * theme for wide rating questions before mounting.
 */
package com.amplitude.android.engagement.bridge.handlers

import android.app.Activity
import android.content.res.Configuration

import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeEngagementImpl.Companion.logger
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingType
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.ui.CarouselNavigationController
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.android.engagement.utils.json

import org.json.JSONObject

import kotlin.math.max

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

internal fun renderNudge(
    engagement: AmplitudeEngagementImpl,
    args: JsonObject
): Boolean {
    logger.log("Rendering nudge with args: $args")

    // Without a foreground activity there is nowhere to mount, so the request fails immediately.
    val activity = AmplitudeEngagementActivityMonitor.activity
    if (activity == null) {
        logger.warn("No active activity to render nudge")
        return false
    }

    try {
        // Extract the nudge data from the call arguments
        val nudgeJson = args["nudge"]
        if (nudgeJson == null) {
            logger.warn("No nudge data provided")
            return false
        }

        // A missing or non-integer stepIndex falls back to the first step.
        val stepIndex = args["stepIndex"]?.jsonPrimitive?.intOrNull ?: 0

        // Deserialize directly from JsonElement into our Kotlin Nudge class
        val nudge: Nudge? = try {
            json.decodeFromJsonElement<Nudge>(nudgeJson)
        } catch (e: Exception) {
            logger.warn("Failed to deserialize from JsonElement: ${e.message}")
            null
        }

        if (nudge == null) {
            logger.warn("Unable to deserialize Nudge; nudgeJson=$nudgeJson")
            return false
        }

        // Extract theme from the call arguments (passed separately from the nudge)
        var theme: Theme? = null
        // Any failure on this path, including a theme value that is not a JSON object, is caught
        // below and leaves theme null, so rendering still proceeds.
        try {
            val themeElement = args["theme"]
            val jsonString: String? = try {
                json.encodeToString(themeElement)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }
            // The string round-trip converts the serialization-library element into the org.json
            // object that Theme.fromThemeObjectJsonObject takes.
            val themeJson: JSONObject? = if (jsonString != null) {
                JSONObject(jsonString)
            } else {
                null
            }
            theme = if (themeJson != null) {
                Theme.fromThemeObjectJsonObject(themeJson)
            } else {
                null
            }
        } catch (e: Exception) {
            logger.error("Failed to parse theme JSON: ${e.message}")
        }

        // Extract and parse surveyResponses from the call arguments
        val surveyResponses = try {
            val surveyResponsesElement = args["surveyResponses"]
            surveyResponsesElement?.let {
                try {
                    json.decodeFromJsonElement<Map<String, SurveyResponse>>(it)
                } catch (e: Exception) {
                    logger.warn("Failed to deserialize from JsonElement: ${e.message}")
                    null
                }
            } ?: emptyMap()
        } catch (e: Exception) {
            logger.error("Failed to parse surveyResponses JSON: ${e.message}", e)
            emptyMap()
        }

        // The block only runs later on the UI thread, so the true returned below means the work
        // was queued, not that mounting succeeded.
        activity.runOnUiThread {
            logger.log("RenderNudgeHandler", "Rendering nudge using NudgeViewManager")

            // For carousels, check if this is a step change
            if (nudge.isCarousel &&
                engagement.carouselNavigationControllers[nudge.variantId] != null && engagement.activeNudgeViewManagers[nudge.variantId] != null
            ) {
                // A step change on a mounted carousel updates the existing manager and controller
                // in place instead of remounting.
                engagement.activeNudgeViewManagers[nudge.variantId]?.stepIndex = stepIndex
                engagement.carouselNavigationControllers[nudge.variantId]?.navigateToStep(stepIndex)
                return@runOnUiThread
            }

            // Make sure we're not still mounted
            if (engagement.activeNudgeViewManagers[nudge.variantId] != null) {
                logger.warn("Unexpected existing view manager for Nudge; disposing it. variantId=${nudge.variantId}")
                // The old manager is disposed before being dropped so its view does not stay on
                // screen beside the new one.
                engagement.activeNudgeViewManagers[nudge.variantId]?.dispose()
                engagement.activeNudgeViewManagers.remove(nudge.variantId)
            }

            // Create the carousel navigation controller
            val carouselController = CarouselNavigationController()
            // A new controller overwrites any earlier one for this variant, so the carousel step
            // path above finds the controller bound to the manager mounted here.
            engagement.carouselNavigationControllers[nudge.variantId] = carouselController

            val fixedTheme = applyThemeFixes(theme, nudge, stepIndex, activity)

            // Create and mount the view manager
            val viewManager = NudgeViewManager(
                activityMonitor = AmplitudeEngagementActivityMonitor,
                engagement = engagement,
                nudge = nudge,
                stepIndex = stepIndex,
                nudgeTheme = fixedTheme,
                carouselNavigationController = carouselController,
                surveyResponses = surveyResponses
            )

            // Recording the manager under its variantId lets later calls find it for step changes
            // or disposal.
            engagement.activeNudgeViewManagers[nudge.variantId] = viewManager
            viewManager.mount()
        }

        return true
    } catch (e: Exception) {
        logger.error("Error rendering nudge", e)
        return false
    }
}

private fun applyThemeFixes(theme: Theme?, nudge: Nudge, stepIndex: Int, activity: Activity): Theme? {
    if (theme == null) {
        return null
    }
    // A stepIndex past the last step skips the fix and returns the theme unchanged.
    val stepContent = nudge.steps.getOrNull(stepIndex) ?: return theme

    // Widen the max content width when there are NPS / 0-10 rating questions.
    var rating: SurveyRatingBlock? = null
    for (block in stepContent.content) {
        if (block is SurveyRatingBlock) {
            // Only the first matching block is used: an NPS question, or a numbers question with
            // exactly 10 options.
            if (block.meta.type == SurveyRatingType.NPS || (block.meta.type == SurveyRatingType.NUMBERS && block.meta.options == 10)) {
                rating = block
                break
            }
        }
    }
    return if (rating == null) {
        theme
    } else {
        val resources = activity.resources
        val displayMetrics = resources.displayMetrics
        // The width is in density-independent units. In portrait, a 1080 px wide screen at density
        // 2.75 gives 1080 / 2.75 - 8 ≈ 384.7.
        val maxWidth = when (resources.configuration.orientation) {
            // in landscape, use a fixed width
            Configuration.ORIENTATION_LANDSCAPE -> 380f
            else -> displayMetrics.widthPixels / displayMetrics.density - 8f
        }
        // max only ever widens: a theme modal width of 320 becomes 384.7 in the example above,
        // while a theme width of 400 stays 400.
        theme.copy(
            modalMaxContentWidth = max(theme.modalMaxContentWidth, maxWidth),
            popoverMaxContentWidth = max(theme.popoverMaxContentWidth, maxWidth)
        )
    }
}
