/*
 * Emulates a browser-style sessionStorage for bridged script code, keeping all entries in a map
 * owned by this instance, so nothing outlives it. The constructor registers getItem, setItem,
 * removeItem, key and clear on a NativeBridge named "sessionStorage". Every key and value is
 * stored as the toString of the passed argument.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.quickjs.wrapper.JSNull

class SessionStorageBridge(contextManager: ContextManager) {
    private val sessionStorageBridge = NativeBridge(contextManager, "sessionStorage")
    private val storage = mutableMapOf<String, String>()

    init {
        registerFunctions()
    }

    private fun registerFunctions() {
        sessionStorageBridge.register("getItem") { args ->
            if (args.isEmpty()) {
                JSNull.VALUE
            } else {
                val key = args[0].toString()
                storage[key] ?: JSNull.VALUE
            }
        }

        // Fewer than two arguments makes this a silent no-op; either way the call returns null.
        sessionStorageBridge.register("setItem") { args ->
            if (args.size >= 2) {
                val key = args[0].toString()
                val value = args[1].toString()
                storage[key] = value
            }
            null
        }

        sessionStorageBridge.register("removeItem") { args ->
            if (args.isNotEmpty()) {
                val key = args[0].toString()
                storage.remove(key)
            }
            null
        }

        sessionStorageBridge.register("key") { args ->
            if (args.isEmpty()) {
                JSNull.VALUE
            } else {
                val index = args[0].toString().toIntOrNull()
                if (index != null) {
                    // Indexes resolve against keys sorted by string order, not insertion order:
                    // with keys {"b", "a"}, key(0) gives "a". A non-numeric or out-of-range index
                    // gives JSNull.
                    val keys = storage.keys.sorted()
                    if (index >= 0 && index < keys.size) {
                        keys[index]
                    } else {
                        JSNull.VALUE
                    }
                } else {
                    JSNull.VALUE
                }
            }
        }

        sessionStorageBridge.register("clear") { _ ->
            storage.clear()
            null
        }
    }
}
