/*
 * Implements AmplitudeEngagement with bodies that do nothing, so callers can hold an engagement
 * instance even when the real one is not meant to run. Every Unit method returns at once. list
 * returns an empty list, and both link handlers report the intent as not handled. Construction
 * only writes a debug line, and the plugin property offers a Utility plugin with no behaviour of
 * its own.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.content.Intent
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin

/** Stands in for the engagement when it must not run: every call does nothing. */
class AmplitudeEngagementNoOpStub(
    private val logger: AmplitudeLogger = DefaultLogger(),
    override val platform: DevelopmentPlatform,
) : AmplitudeEngagement {
    init {
        logger.debug { "AmplitudeEngagementNoOpStub in use; engagement calls are ignored" }
    }

    /**
     * A Utility plugin that overrides only type and amplitude; because amplitude is lateinit,
     * reading it before it is assigned throws.
     */
    override val plugin: Plugin = object : Plugin {
        override val type = Plugin.Type.Utility
        override lateinit var amplitude: Amplitude
    }

    override fun boot(options: AmplitudeBootOptions) {}

    override fun boot(userId: String?, deviceId: String?, autoRefreshIntervalSeconds: Int) {}

    override fun shutdown() {}

    override fun enable() {}

    override fun disable() {}

    override fun addCallback(key: String, func: () -> Unit) {}

    override fun screen(screenName: String) {}

    override fun forwardEvent(event: BaseEvent) {}

    override fun publishViewHierarchyMutation() {}

    override fun show(key: String, stepIndex: Int) {}

    override fun reset(key: String, stepIndex: Int) {}

    override fun refresh() {}

    override fun repositionPinNudges() {}

    override fun setRouter(router: (String) -> Unit) {}

    override fun unsetRouter() {}

    override fun closeAll() {}

    override fun setAutoRefreshInterval(seconds: Int) {}

    override fun resetSmartInteractions() {}

    override fun updateLanguage(locale: String) {}

    override fun list(): List<GuideOrSurvey> = emptyList()

    /**
     * Returning false tells the caller that the intent was not consumed.
     */
    override fun handleLinkIntent(intent: Intent?): Boolean = false

    @Deprecated("Use handleLinkIntent instead")
    override fun handlePreviewLinkIntent(intent: Intent?): Boolean = false

    override fun setCurrentActivity(activity: Activity?) {}

    override fun setThemeMode(themeMode: ThemeMode) {}
}
