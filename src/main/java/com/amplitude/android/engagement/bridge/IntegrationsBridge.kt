/*
 * Registers the JS global IntegrationsBridge with a track function. track turns the event JSON
 * into a BaseEvent and calls every added integration with it, in the order they were added.
 * clearIntegrations empties the list.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.core.events.BaseEvent
import com.amplitude.core.utilities.toBaseEvent
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** JS IntegrationsBridge.track(eventJson): hands the JS core's events to the boot integrations. */
class IntegrationsBridge(contextManager: ContextManager) {
    /**
     * Copy-on-write so track can iterate while integrations are added or cleared.
     */
    private val integrations = CopyOnWriteArrayList<(BaseEvent) -> Unit>()

    init {
        NativeBridge(contextManager, "IntegrationsBridge").register("track") { args ->
            val event = JSONObject(args[0].toString()).toBaseEvent()
            integrations.forEach { it(event) }
            // Returns null so JS gets no value back.
            null
        }
    }

    fun clearIntegrations() = integrations.clear()

    fun addIntegration(integration: (BaseEvent) -> Unit) {
        integrations.add(integration)
    }
}
