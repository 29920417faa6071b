/*
 * Maps the reason of a FAILED Melsadex placement to the AdRequest error code that AdMob expects:
 * a missing fill gives NO_FILL, network trouble or a timeout NETWORK_ERROR, an invalid request or
 * config INVALID_REQUEST, and anything else (such as "Unknown error") INTERNAL_ERROR.
 */
package tv.melsadex.adapter.admob

import com.google.android.gms.ads.AdRequest

object MelsadexAdMobErrorMapper {

    fun mapInternalToAdMobError(reason: String): Int {
        val text = reason.lowercase()
        return when {
            "no_fill" in text || "no fill" in text -> AdRequest.ERROR_CODE_NO_FILL
            "network" in text || "timeout" in text -> AdRequest.ERROR_CODE_NETWORK_ERROR
            "invalid" in text || "config" in text -> AdRequest.ERROR_CODE_INVALID_REQUEST
            else -> AdRequest.ERROR_CODE_INTERNAL_ERROR
        }
    }
}
