package com.amplitude.android.engagement.plugin

import com.amplitude.android.engagement.AmplitudeBootOptions
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.InstallationType
import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.ObservePlugin
import com.amplitude.core.platform.Plugin

/**
 * Hooks the engagement into Amplitude: boots it with Amplitude's user and device ids (again when they
 * change), sends the engagement's own events to Amplitude, and forwards Amplitude's events to it.
 */
class AmplitudeEngagementPlugin(private val engagement: AmplitudeEngagementImpl) : Plugin {
    override val type = Plugin.Type.Enrichment
    override lateinit var amplitude: Amplitude
    private var bootedIds: Pair<String?, String?>? = null

    override fun setup(amplitude: Amplitude) {
        super.setup(amplitude)
        engagement.installationType = InstallationType.Plugin
        amplitude.add(
            object : ObservePlugin() {
                override lateinit var amplitude: Amplitude

                override fun onUserIdChanged(userId: String?) = bootFromAmplitude()

                override fun onDeviceIdChanged(deviceId: String?) = bootFromAmplitude()
            },
        )
        bootFromAmplitude()
    }

    @Synchronized
    private fun bootFromAmplitude() {
        val ids = amplitude.store.userId to amplitude.store.deviceId
        if (ids == bootedIds || (ids.first.isNullOrBlank() && ids.second.isNullOrBlank())) return
        bootedIds = ids
        engagement.boot(
            AmplitudeBootOptions(
                userId = ids.first,
                deviceId = ids.second,
                integrations = arrayOf({ event -> amplitude.track(event) }),
            ),
        )
    }

    /** Automatic screen views become screen changes unless the options ignore them; other events go to the engagement. */
    override fun execute(event: BaseEvent): BaseEvent {
        if (event.eventType == SCREEN_VIEWED_EVENT) {
            if (!engagement.options.ignoreAnalyticsAutomaticScreenTracking) {
                (event.eventProperties?.get(SCREEN_NAME_PROPERTY) as? String)?.let { engagement.screen(it) }
            }
        } else {
            engagement.forwardEvent(event)
        }
        return event
    }

    private companion object {
        const val SCREEN_VIEWED_EVENT = "[Amplitude] Screen Viewed"
        const val SCREEN_NAME_PROPERTY = "[Amplitude] Screen Name"
    }
}
