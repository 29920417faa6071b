package com.amplitude.android.engagement

interface AmplitudeLogger {
    fun enable(logLevel: AmplitudeLogLevel)

    fun disable()

    fun log(vararg args: Any?)

    /** Info messages are logged at the log (verbose) level unless a logger says otherwise. */
    fun info(vararg args: Any?) = log(*args)

    fun warn(vararg args: Any?)

    fun error(vararg args: Any?)

    fun debug(vararg args: Any?)

    fun debug(block: () -> String)
}
