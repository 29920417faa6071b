/*
 * Collects the SDK's lifecycle events and posts them in batches to /telemetry/events: a batch goes
 * when BATCH_SIZE events are waiting or FLUSH_DELAY_MS after the first of them. Best-effort: a
 * batch the server does not take is dropped. Nothing is sent before configure gives the API key.
 */
package ad.simula.ad.sdk.telemetry

import ad.simula.ad.sdk.SimulaAdSdkInfo
import ad.simula.ad.sdk.core.simulaScope
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.postTelemetryEvents
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal object Telemetry {
    private const val BATCH_SIZE = 20
    private const val FLUSH_DELAY_MS = 5_000L
    @Volatile private var apiKey: String? = null
    private val pending = mutableListOf<JsonObject>()
    private var flushScheduled = false

    fun configure(apiKey: String) {
        this.apiKey = apiKey
    }

    fun recordLifecycle(
        eventType: String,
        adType: String,
        impressionId: String? = null,
        props: Map<String, Any?> = emptyMap(),
    ) {
        val event = buildJsonObject {
            put("eventType", eventType)
            put("adType", adType)
            put("impressionId", impressionId)
            put("timestamp", System.currentTimeMillis())
            put("sdkVersion", SimulaAdSdkInfo.VERSION)
            props.forEach { (k, v) ->
                put(k, when (v) { is Number -> JsonPrimitive(v); is Boolean -> JsonPrimitive(v); else -> JsonPrimitive(v?.toString()) })
            }
        }
        val (full, schedule) = synchronized(pending) {
            pending.add(event)
            val schedule = !flushScheduled
            flushScheduled = true
            (pending.size >= BATCH_SIZE) to schedule
        }
        if (full) simulaScope.launch { flush() }
        else if (schedule) simulaScope.launch { delay(FLUSH_DELAY_MS); flush() }
    }

    /** Posts what is waiting; returns the HTTP status, -1 on failure, 0 when nothing was sent. */
    suspend fun flush(): Int {
        val key = apiKey
        val batch = synchronized(pending) {
            flushScheduled = false
            if (key == null) emptyList() else pending.toList().also { pending.clear() }
        }
        if (key == null || batch.isEmpty()) return 0
        val body = buildJsonObject { putJsonArray("events") { batch.forEach { add(it) } } }
        return SimulaApiClient.postTelemetryEvents(key, body.toString())
    }
}
