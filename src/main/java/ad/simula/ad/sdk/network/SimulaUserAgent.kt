/*
 * Builds the SDK's User-Agent string from the OS release, default locale, device model, build id
 * and app package name, then caches it for the process. Callers must run build once before value
 * returns anything but null; compose only formats its inputs.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.SimulaAdSdkInfo
import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * Stable, process-cached `User-Agent` value, held in a write-once nullable volatile. Format:
 *
 *   `Simula-SDK/<version> (Android <os>; <locale>; <deviceModel>; Build/<id>; <bundle>)`
 */
internal object SimulaUserAgent {
    @Volatile private var cachedValue: String? = null
    /**
     * Stays null until build has completed once.
     */
    val value: String? get() = cachedValue

    fun build(context: Context): String {
        // Concurrent first calls may each compose a string; the last volatile write wins.
        cachedValue?.let { return it }
        val osVersion = Build.VERSION.RELEASE ?: ""
        val locale = currentLocale()
        val deviceModel = Build.MODEL ?: ""
        val buildId = Build.ID ?: ""
        val bundleId = context.packageName

        val composed = compose(
            sdkVersion = SimulaAdSdkInfo.VERSION,
            osVersion = osVersion,
            locale = locale,
            deviceModel = deviceModel,
            buildId = buildId,
            bundleId = bundleId,
        )
        cachedValue = composed
        return composed
    }

    private fun currentLocale(): String {
        val locale = Locale.getDefault()
        val language = locale.language.ifBlank { "und" }
        val country = locale.country
        // Yields e.g. "en_US", or just "fr" when no country is set.
        return if (country.isBlank()) language else "${language}_$country"
    }

    internal fun compose(
        sdkVersion: String,
        osVersion: String,
        locale: String,
        deviceModel: String,
        buildId: String,
        bundleId: String,
    ): String =
        "Simula-SDK/$sdkVersion (Android $osVersion; $locale; $deviceModel; Build/$buildId; $bundleId)"
}
