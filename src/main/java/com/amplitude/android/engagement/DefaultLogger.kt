/*
 * Sends engagement SDK messages to Android logcat under one tag, dropping any whose level is above
 * the current threshold. Each public method joins its arguments with ", " and passes the result to
 * the private log method, which chooses the logcat priority and a bracketed prefix.
 */
package com.amplitude.android.engagement

import android.util.Log

class DefaultLogger(
    val tag: String = "AmplitudeEngagement",
) : AmplitudeLogger {
    /**
     * Starts at DEBUG until enable or disable changes it.
     */
    private var currentLogLevel: AmplitudeLogLevel = AmplitudeLogLevel.DEBUG

    override fun disable() {
        currentLogLevel = AmplitudeLogLevel.NONE
    }

    override fun enable(logLevel: AmplitudeLogLevel) {
        currentLogLevel = logLevel
    }

    override fun log(vararg args: Any?) {
        log(AmplitudeLogLevel.VERBOSE, args.joinToString { it.toString() })
    }

    override fun warn(vararg args: Any?) {
        log(AmplitudeLogLevel.WARN, args.joinToString { it.toString() })
    }

    override fun error(vararg args: Any?) {
        log(AmplitudeLogLevel.ERROR, args.joinToString { it.toString() })
    }

    override fun debug(vararg args: Any?) {
        log(AmplitudeLogLevel.DEBUG, args.joinToString { it.toString() })
    }

    /**
     * Checks the threshold before calling block, so the message string is only built when it would
     * be written.
     */
    override fun debug(block: () -> String) {
        if (currentLogLevel.value < AmplitudeLogLevel.DEBUG.value) {
            return
        }

        log(AmplitudeLogLevel.DEBUG, block())
    }

    private fun log(level: AmplitudeLogLevel, message: String) {
        // A message passes only when its level's value is at most the current level's value.
        if (currentLogLevel.value < level.value) {
            return
        }
        // Any other level, such as NONE, writes nothing.
        when (level) {
            AmplitudeLogLevel.ERROR -> Log.e(tag, "[Error]: $message")
            AmplitudeLogLevel.WARN -> Log.w(tag, "[Warn]: $message")
            AmplitudeLogLevel.VERBOSE -> Log.v(tag, "[Log]: $message")
            AmplitudeLogLevel.DEBUG -> Log.d(tag, "[Debug]: $message")
            else -> return
        }
    }
}
