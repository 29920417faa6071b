/*
 * Decides at startup whether the SDK should be replaced by a no-op stub. It fetches a minimum SDK
 * version from a remote settings endpoint and compares it with the running version.
 * shouldUseNoOpStub calls fetchMinimumSDKVersion, which builds the address with settingsUrl, runs
 * a blocking GET on a background thread and waits on a latch for at most the timeout. isVersion
 * then compares the two dotted numeric versions. Every failure in the fetch yields null, and null
 * keeps the SDK enabled.
 */
package com.amplitude.android.engagement.util

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeInitOptions
import com.amplitude.android.engagement.AmplitudeServerZone
import com.amplitude.android.engagement.DevelopmentPlatform
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

public object SDKSettings {
    /**
     * Returns true when the SDK should install the no-op stub.
     * Any non-2xx response, transport failure, timeout, invalid payload,
     * missing minimum version, or invalid version string enables the SDK.
     */
    public fun shouldUseNoOpStub(
        apiKey: String,
        options: AmplitudeInitOptions,
        sdkVersion: String,
        timeoutMs: Long,
        platform: DevelopmentPlatform
    ): Boolean {
        val minimumSDKVersion = fetchMinimumSDKVersion(
            apiKey,
            options,
            timeoutMs,
            platform
        )
        if (minimumSDKVersion == null) {
            AmplitudeEngagementImpl.logger.debug {
                "SDK settings did not provide a minimumSDKVersion. Continuing with SDK enabled."
            }
            return false
        }

        // isVersion returns null when either string has a non-integer component, so the when
        // covers all three Boolean? outcomes. For example, running "1.2" against a minimum of
        // "1.10" gives true, and the stub is used.
        return when (isVersion(sdkVersion, lessThan = minimumSDKVersion)) {
            true -> {
                AmplitudeEngagementImpl.logger.warn(
                    "SDK settings minimumSDKVersion '${minimumSDKVersion}' is greater than current SDK version '${sdkVersion}'. Using no-op stub. platform=${platform.rawValue}"
                )
                true
            }
            false -> false
            null -> {
                AmplitudeEngagementImpl.logger.warn(
                    "SDK settings returned invalid minimumSDKVersion '${minimumSDKVersion}'. Ignoring."
                )
                false
            }
        }
    }

    private fun fetchMinimumSDKVersion(
        apiKey: String,
        options: AmplitudeInitOptions,
        timeoutMs: Long,
        developmentPlatform: DevelopmentPlatform
    ): String? {
        val url = settingsUrl(options, developmentPlatform)
        if (url == null) {
            AmplitudeEngagementImpl.logger.warn("Failed to build SDK settings URL.")
            return null
        }

        // The worker thread assigns these captured locals, and the caller reads them only after
        // the latch opens. The worker counts down in finally, so await returns true as soon as the
        // thread ends, whether it succeeded or failed.
        val latch = CountDownLatch(1)
        var minimumSDKVersion: String? = null
        var responseError: Throwable? = null
        var connection: HttpURLConnection? = null
        Thread {
            try {
                connection = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = timeoutMs.toInt()
                    readTimeout = timeoutMs.toInt()
                    setRequestProperty("Authorization", "Api-Key ${apiKey}")
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Content-Type", "application/json")
                }
                val code = connection?.responseCode ?: 0
                // A non-2xx status is stored as an error, not thrown. return@Thread still runs the
                // finally block, so the latch is released.
                if (code !in 200..299) {
                    responseError = IllegalStateException("Unexpected status code: $code")
                    return@Thread
                }
                val body = connection?.inputStream?.use { stream ->
                    BufferedReader(InputStreamReader(stream)).use { reader ->
                        val builder = StringBuilder()
                        // Lines are joined without separators. That is harmless for JSON, whose
                        // newlines are only whitespace.
                        do {
                            val line = reader.readLine() ?: break
                            builder.append(line)
                        } while (true)
                        builder.toString()
                    }
                }.orEmpty()
                minimumSDKVersion = if (body.isBlank()) {
                    null
                } else {
                    // opt plus the safe cast keeps the field only when it is a JSON string, so a
                    // numeric value becomes null. A malformed body makes JSONObject throw, and the
                    // catch below records that as responseError.
                    JSONObject(body).opt("minimumSDKVersion") as? String
                }?.takeIf { it.isNotBlank() }
            } catch (error: Throwable) {
                responseError = error
            } finally {
                connection?.disconnect()
                latch.countDown()
            }
        }.start()

        // On timeout the caller disconnects the connection if the worker has already created one,
        // then returns without waiting further. The worker thread may still finish later, but its
        // results are ignored.
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            connection?.disconnect()
            AmplitudeEngagementImpl.logger.warn(
                "SDK settings request timed out. Continuing with default behavior (SDK enabled); initConfigUrl=${url}"
            )
            return null
        }

        // This is reached only after the latch opened in time, so responseError holds the worker's
        // final state.
        responseError?.let { error ->
            AmplitudeEngagementImpl.logger.warn(
                "Failed to fetch SDK settings. Continuing with default behavior (SDK enabled); initConfigUrl=${url}, responseError=${error.localizedMessage}"
            )
            return null
        }

        return minimumSDKVersion
    }

    private fun settingsUrl(
        options: AmplitudeInitOptions,
        developmentPlatform: DevelopmentPlatform
    ): String? {
        // A non-blank serverUrl overrides the zone. Otherwise EU selects the EU host, and every
        // other zone uses the default host.
        val baseURL = options.serverUrl?.takeIf { it.isNotBlank() } ?: when (options.serverZone) {
            AmplitudeServerZone.EU -> "https://gs.eu.amplitude.com"
            else -> "https://gs.amplitude.com"
        }
        val encodedPlatform = URLEncoder.encode(
            developmentPlatform.rawValue,
            StandardCharsets.UTF_8.toString()
        )
        return "${baseURL.trimEnd('/')}/sdk/v1/init_config?platform=${encodedPlatform}"
    }

    public fun isVersion(lhs: String, lessThan: String): Boolean? {
        val lhsParts = lhs.parseVersion() ?: return null
        val rhsParts = lessThan.parseVersion() ?: return null
        // Missing components count as zero, so "1.2" and "1.2.0" are equal and the result is
        // false. Comparing "1.2.3" with "1.10" stops at index 1, where 2 < 10 gives true.
        val maxLength = maxOf(lhsParts.size, rhsParts.size)
        for (index in 0 until maxLength) {
            val lhsValue = lhsParts.getOrElse(index) { 0 }
            val rhsValue = rhsParts.getOrElse(index) { 0 }
            if (lhsValue < rhsValue) return true
            if (lhsValue > rhsValue) return false
        }
        return false
    }

    private fun String.parseVersion(): List<Int>? {
        val components = split(".")
        if (components.isEmpty()) return null
        // The return inside the map lambda is non-local: any component that is not an integer,
        // such as "3-beta", makes parseVersion itself return null.
        return components.map { it.toIntOrNull() ?: return null }
    }
}
