/*
 * Creates one empty JS object under a global name at construction and attaches Kotlin handlers to
 * it as callable functions. Creation and each registration go through
 * ContextManager.evaluateWithResult, so both run on the JS thread. If creation fails, jsObject
 * stays null and register quietly does nothing.
 */
package com.amplitude.android.engagement.bridge

import com.amplitude.android.engagement.AmplitudeEngagementImpl.Companion.logger
import com.amplitude.quickjs.wrapper.JSCallFunction
import com.amplitude.quickjs.wrapper.JSObject

/** A JS global object (globalThis[globalName]) whose functions are Kotlin handlers. */
class NativeBridge(private val contextManager: ContextManager, private val globalName: String) {
    private val jsObject: JSObject? = contextManager.evaluateWithResult { jsContext ->
        jsContext.createNewJSObject().also { jsContext.globalObject.setProperty(globalName, it) }
    }

    /** Exposes [handler] as globalThis[globalName][fnName]; it runs on the JS thread. */
    fun register(fnName: String, handler: (Array<out Any?>) -> Any?) {
        contextManager.evaluateWithResult {
            jsObject?.setProperty(
                fnName,
                JSCallFunction { args ->
                    try {
                        // A Unit result becomes null so JS gets no value; a throwing handler is
                        // logged and also yields null.
                        handler(args).takeIf { it != Unit }
                    } catch (e: Exception) {
                        logger.error("$globalName.$fnName failed: ${e.message}")
                        null
                    }
                },
            )
        }
    }
}
