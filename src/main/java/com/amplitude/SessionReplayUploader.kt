/*
 * Sends batches of session replay events to the replay server and keeps a running per-day total of
 * uploaded bytes. uploadEvents checks capture, opt-out and sampling, takes the session and
 * sequence ids from the uri, builds the JSON body, headers and query parameters, and sends one
 * POST. It then adds the response's byte count to the throttler's daily total.
 * handleUploadResponse removes a stored block only on status 200 and counts failures otherwise. A
 * shutdown hook registered at construction marks the uploader closed and closes both channels.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.ReplayScope
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

internal class SessionReplayUploader(
    private val config: ReplayScope,
    private val storage: SequenceStorage,
    private val dispatchers: SessionReplayDispatchers,
    private val logger: SessionLogger,
    private val bandwidthThrottler: BandwidthThrottler?
) {
    private var pendingBlocks = emptyList<Any>()
    private val inFlightCount = AtomicInteger(0)
    private val lastUploadTimeMillis = AtomicLong(0)
    private val failureCount = AtomicInteger(0)
    private var isClosed = false
    private var isFlushing = false
    private val eventChannel = Channel<Any>(Channel.UNLIMITED)
    private val flushChannel = Channel<Any>(Channel.UNLIMITED)

    private val nextSequence = AtomicInteger(1)

    /**
     * Each uploader that is created adds one more shutdown hook.
     */
    init {
        Runtime.getRuntime().addShutdownHook(
            ShutdownFlushHook(this)
        )
    }

    fun uploadEvents(dataItems: ArrayList<Any>, uri: String): UploadResult {
        // The capture, opt-out and sampling gates all return before any logging or network work.
        if (!config.captureEnabled) {
            return UploadResult("Session replay is disabled", 4)
        }
        if (config.optOut) {
            return UploadResult("Session is opted out", 4)
        }

        // The uri must end in two dash-separated numbers. For example, "replay-1700-3" gives
        // sessionId 1700 and sequenceId 3. If there are too few parts or the parts are not
        // numeric, this throws.
        val parts = uri.split("-")
        val sessionId = parts[parts.size - 2].toLong()
        val sequenceId = parts[parts.size - 1].toInt()

        // Sampling is decided by the session id, not by each batch.
        if (!config.sampler.sample(sessionId)) {
            return UploadResult("Session not in sample", 4)
        }

        config.sessionReplayLogger.log(
            DataItemsLogEvent(dataItems)
        )
        // Pretty-printing the payload is opt-in because it serializes the whole batch a second
        // time.
        if (config.internalOptions.logPayloads) {
            config.logger?.debug(config.prettyGson.toJson(dataItems))
        }

        val url = config.getServerUrl(config.serverZone)
        val apiKey = config.apiKey
        val deviceId = config.deviceId
        val packageName = config.context.packageName
        val library = config.library
        val sampleRate = config.sampleRate

        val queryParams = listOf(
            NameValuePair(
                "device_id",
                deviceId
            ),
            NameValuePair(
                "session_id",
                sessionId.toString()
            ),
            NameValuePair(
                "seq_number",
                sequenceId.toString()
            ),
            NameValuePair(
                "mobile_translation",
                "false"
            )
        )
        val body = SessionReplayServer.gson.toJson(
            mapOf(
                "version" to 2,
                "events" to dataItems
            )
        )

        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "*/*",
            "Authorization" to "Bearer $apiKey",
            "X-Client-Version" to 2.toString(),
            "X-Client-Bundle-Id" to packageName,
            "X-Client-Sample-Rate" to sampleRate.toString(),
            "X-Client-Library" to library,
            "X-Client-Platform" to "Android"
        )

        val controller = HttpUploadRequest(
            "POST",
            url,
            body,
            headers,
            queryParams,
            config.sessionReplayServer.logger
        )

        val response = controller.send()

        // The count restarts at this response's bytes when the formatted current date differs from
        // lastDate, and adds up otherwise. For example, 500 and then 300 bytes on the same day
        // give 800. The total is stored as "date|bytes" under upload-history. Responses of zero
        // bytes leave it untouched.
        with(config.bandwidthThrottler) {
            if (enabled && response.bytes != 0) {
                val currentDate = BandwidthThrottler.dateFormat.format(Date())
                if (lastDate != currentDate) {
                    usedBytes = response.bytes
                } else {
                    usedBytes += response.bytes
                }
                store.put("upload-history", "${currentDate}|$usedBytes")
            }
        }

        config.sessionReplayLogger.log(
            UploadCompletedLogEvent(dataItems, response)
        )

        return response
    }

    private suspend fun handleUploadResponse(uploadResponse: UploadResult, blockId: String) {
        // Any status other than 200, including other 2xx codes, leaves the block in storage for a
        // later attempt.
        if (uploadResponse.statusCode != 200) {
            logger.error("Error response: ${uploadResponse.statusCode}. Keeping data block for next upload attempt.")

            failureCount.incrementAndGet()
        } else {
            // The removal runs on the storage dispatcher and is awaited, so the timestamp and the
            // failure reset happen only after the block is gone.
            dispatchers.scope.async(dispatchers.dispatcher) {
                storage.removeBlock(blockId)
            }.await()

            lastUploadTimeMillis.set(System.currentTimeMillis())
            failureCount.set(0)
        }
    }

    /**
     * Runs at JVM shutdown and only sets the flag and closes the channels; it sends nothing.
     */
    private class ShutdownFlushHook(val uploader: SessionReplayUploader) : Thread() {
        override fun run() {
            uploader.isClosed = true
            uploader.eventChannel.close()
            uploader.flushChannel.close()
        }
    }
}
