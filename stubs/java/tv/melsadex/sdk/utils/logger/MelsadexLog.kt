/*
 * Stand-in for the Melsadex SDK's logger (the SDK is not served): writes to android.util.Log.
 */
package tv.melsadex.sdk.utils.logger

import android.util.Log

object MelsadexLog {
    fun d(tag: String, message: String) { Log.d(tag, message) }

    fun w(tag: String, message: String) { Log.w(tag, message) }

    fun e(tag: String, message: String) { Log.e(tag, message) }
}
