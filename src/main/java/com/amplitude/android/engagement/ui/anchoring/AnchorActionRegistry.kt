package com.amplitude.android.engagement.ui.anchoring

import java.util.concurrent.ConcurrentHashMap

/**
 * Handlers the host app registers by name. A nudge button whose action is a click on that name
 * runs the handler instead of its own action, and the nudge steps forward.
 */
object AnchorActionRegistry {
    private val handlers = ConcurrentHashMap<String, () -> Unit>()

    fun register(name: String, handler: () -> Unit) {
        handlers[name] = handler
    }

    fun unregister(name: String) {
        handlers.remove(name)
    }

    /** Runs the handler registered under name; false when there is none. */
    fun trigger(name: String): Boolean {
        val handler = handlers[name] ?: return false
        handler()
        return true
    }
}
