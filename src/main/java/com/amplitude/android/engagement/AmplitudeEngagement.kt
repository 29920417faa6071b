package com.amplitude.android.engagement

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.amplitude.android.engagement.bridge.ContextManager
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.android.engagement.util.SDKSettings
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin

/**
 * Public SDK entry point. Construct via [AmplitudeEngagement.invoke].
 *
 * ```kotlin
 * val engagement = AmplitudeEngagement(
 *     context = applicationContext,
 *     apiKey = "YOUR_API_KEY",
 * )
 * engagement.boot(AmplitudeBootOptions(user = AmplitudeEndUser(userId = "user-123")))
 * engagement.screen(screenName = "Home")
 * val items = engagement.list()
 * ```
 */
interface AmplitudeEngagement {

    // -- Lifecycle --------------------------------------------------------

    /**
     * Boot the engagement with the supplied user identity.
     *
     * Use this overload when you already hold an [AmplitudeEndUser].
     */
    fun boot(options: AmplitudeBootOptions)

    /**
     * Convenience overload taking raw `userId` / `deviceId` strings.
     */
    fun boot(userId: String?, deviceId: String? = null, autoRefreshIntervalSeconds: Int = 0)

    /** Tear the boot state down. */
    fun shutdown()

    /** Turn the engagement on. */
    fun enable()

    /** Turn the engagement off. */
    fun disable()

    /** Register a callback under [key]. */
    fun addCallback(key: String, func: () -> Unit)

    // -- Guide-triggering surface -----------------------------------------

    /**
     * Notify the engagement of a screen transition.
     */
    fun screen(screenName: String)

    /**
     * Forward a host-app analytics event.
     */
    fun forwardEvent(event: BaseEvent)

    /**
     * Publish a view-hierarchy mutation.
     */
    fun publishViewHierarchyMutation()

    // -- Per-type imperative API ------------------------------------------

    /**
     * Trigger a manual display of a guide or survey by its server-side `key`.
     *
     * ```kotlin
     * engagement.show(key = "onboarding-tour")
     * engagement.show(key = "delete-nudge", stepIndex = 2)
     * ```
     *
     * @param key The server-side item key.
     * @param stepIndex Optional step to jump to.
     */
    fun show(key: String, stepIndex: Int = 0)

    /**
     * Reset a guide/survey by its server-side `key`.
     *
     * ```kotlin
     * engagement.reset(key = "onboarding-tour")
     * engagement.reset(key = "welcome", stepIndex = 4)
     * ```
     *
     * @param key The server-side item key.
     * @param stepIndex Optional step index.
     */
    fun reset(key: String, stepIndex: Int = 0)

    // -- Multi-instance access --------------------------------------------

    /**
     * The plugin instance that hooks the engagement into Amplitude Android's plugin lifecycle.
     */
    val plugin: Plugin

    /**
     * Which [DevelopmentPlatform] flavor this instance reports.
     */
    val platform: DevelopmentPlatform

    /**
     * Refresh guides and surveys from the server.
     */
    fun refresh()

    /**
     * Reposition pinned nudges using live anchor geometry.
     */
    fun repositionPinNudges()

    /**
     * Set a router closure that receives a developer-provided target URL.
     * @param router Closure that receives a target URL.
     */
    fun setRouter(router: (String) -> Unit)

    /** Remove the previously-set router closure. */
    fun unsetRouter()

    /** Close all active guides and surveys. */
    fun closeAll()

    /**
     * Set the interval for automatic guide/survey refresh in the background.
     * @param seconds Interval in seconds (e.g., 300 for 5 minutes).
     */
    fun setAutoRefreshInterval(seconds: Int)

    /**
     * Reset the smart-interaction state.
     */
    fun resetSmartInteractions()

    /**
     * Update SDK language settings for i18n content selection.
     * @param locale IETF BCP47 language tag (e.g., "en-US", "fr-FR", "de", "es", "ja").
     */
    fun updateLanguage(locale: String)

    // -- Content access ---------------------------------------------------

    /**
     * Returns the current content items (guides and surveys).
     */
    fun list(): List<GuideOrSurvey>

    // -- Link intent handling ---------------------------------------------

    /**
     * Handle a deep-link intent carrying an Amplitude Engagement payload.
     *
     * ```kotlin
     * if (engagement.handleLinkIntent(intent)) {
     *     // intent was consumed
     * }
     * ```
     *
     * @param intent The intent to inspect.
     * @return `true` if the intent was handled.
     */
    fun handleLinkIntent(intent: Intent?): Boolean

    /**
     * @deprecated Use [handleLinkIntent] instead.
     */
    @Deprecated("Use handleLinkIntent instead")
    fun handlePreviewLinkIntent(intent: Intent?): Boolean

    // -- Activity capture -------------------------------------------------

    /**
     * Set the current activity explicitly.
     */
    fun setCurrentActivity(activity: Activity?)

    /**
     * Set the SDK theme mode.
     * @param themeMode The theme mode to use.
     */
    fun setThemeMode(themeMode: ThemeMode)

    /**
     * invoke fixes the platform to android and passes the AmplitudeEngagementImpl constructor as
     * impl. All construction goes through makeAmplitudeEngagementInstance.
     */
    companion object {
        /** Creates an engagement instance, or a no-op stub when one should not be used. */
        operator fun invoke(
            context: Context,
            apiKey: String,
            options: AmplitudeInitOptions = AmplitudeInitOptions(),
        ): AmplitudeEngagement = makeAmplitudeEngagementInstance(
            context = context,
            apiKey = apiKey,
            options = options,
            platform = DevelopmentPlatform.android,
            impl = ::AmplitudeEngagementImpl,
        )

        /**
         * Timeout used when loading the SDK settings that decide whether to use the no-op stub.
         */
        private const val SETTINGS_TIMEOUT_MS: Long = 1_250L

        // Takes the implementation factory and the settings timeout as parameters, so callers in
        // this module can substitute either. Any throwable from impl is turned into a no-op stub
        // rather than propagated.
        internal fun makeAmplitudeEngagementInstance(
            context: Context,
            apiKey: String,
            options: AmplitudeInitOptions = AmplitudeInitOptions(),
            settingsTimeoutMs: Long = SETTINGS_TIMEOUT_MS,
            impl: (
                context: Context,
                apiKey: String,
                options: AmplitudeInitOptions,
                platform: DevelopmentPlatform,
            ) -> AmplitudeEngagement,
            platform: DevelopmentPlatform,
        ): AmplitudeEngagement {
            // The settings check runs first and sits outside the try block. When it selects the
            // stub, impl is never invoked, and an exception from the check itself is not caught
            // here. By default it waits up to 1,250 ms, i.e. 1.25 seconds.
            if (
                SDKSettings.shouldUseNoOpStub(
                    apiKey = apiKey,
                    options = options,
                    sdkVersion = ContextManager.SDK_VERSION,
                    timeoutMs = settingsTimeoutMs,
                    platform = platform,
                )
            ) {
                // This stub is given the shared logger from AmplitudeEngagementImpl explicitly.
                return AmplitudeEngagementNoOpStub(logger = AmplitudeEngagementImpl.logger, platform = platform)
            }
            // Catches Throwable rather than only Exception, so Errors raised while constructing
            // impl also fall back to a stub instead of reaching the host app.
            try {
                return impl(context, apiKey, options, platform)
            } catch (e: Throwable) {
                // Do not throw here since we don't want to crash users' app over engagement
                // we'll return a stub implementation instead
                AmplitudeEngagementImpl.logger.error(
                    "Failed to initialize AmplitudeEngagement, will return a stub implementation instead: ${
                        e.message
                    }",
                )
                // Only the exception message is logged, not the stack trace. The stub keeps the
                // requested platform, so its platform property still reports the same flavor.
                return AmplitudeEngagementNoOpStub(platform = platform)
            }
        }
    }
}
