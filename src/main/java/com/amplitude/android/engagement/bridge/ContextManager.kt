/*
 * Hosts the engagement's JavaScript core in one QuickJS context confined to a single daemon
 * thread. The constructor creates the context and installs the native globals the script calls
 * (console, timers, session and local storage, integrations and EngagementNative). It then loads
 * the bundled core script and calls its init function with an options JSON. Kotlin reaches JS
 * through evaluate, evaluateWithResult and evaluateAsync, which all funnel onto that thread.
 * Native callbacks that touch views run on the main thread and HTTP runs on a separate pool; both
 * hand their results back to the JS thread, where the timer bookkeeping is also kept.
 */
package com.amplitude.android.engagement.bridge

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeEngagementImpl.Companion.logger
import com.amplitude.android.engagement.AmplitudeServerZone
import com.amplitude.android.engagement.bridge.handlers.renderNudge
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.anchoring.findViewsWithSelector
import com.amplitude.android.engagement.util.debug.DebugLogsCaptureCoordinator
import com.amplitude.android.engagement.utils.PlayStoreHandler
import com.amplitude.android.engagement.utils.json
import com.amplitude.quickjs.wrapper.JSFunction
import com.amplitude.quickjs.wrapper.JSNull
import com.amplitude.quickjs.wrapper.QuickJSContext
import com.amplitude.quickjs.wrapper.QuickJSException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject

/** An error thrown by JS code that evaluateAsync ran. */
class JSError(val message: String?, val code: String? = null)

/**
 * Runs the engagement's JS core on one JS thread: loads the script, installs the native functions it
 * calls back (console, timers, storage, integrations, EngagementNative.*) and evaluates Kotlin's calls.
 */
class ContextManager(private val context: Context, private val engagement: AmplitudeEngagementImpl) {
    /**
     * Set by the thread factory when the executor creates its thread. runOnJsThread compares
     * against it so that it runs a block inline instead of waiting on itself. It is volatile
     * because other threads read it.
     */
    @Volatile private var jsThread: Thread? = null
    /**
     * A single thread so that all JS work, including the timer callbacks, is serialized and always
     * touches the context from the same thread.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "AmplitudeEngagementJS").also {
            // Daemon so this thread does not keep the JVM alive on exit.
            it.isDaemon = true
            jsThread = it
        }
    }
    /**
     * A cached pool lets slow requests run in parallel without holding up the JS thread; its
     * threads are daemon threads too.
     */
    private val httpExecutor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "AmplitudeEngagementHTTP").also { it.isDaemon = true } }
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned in the first runOnJsThread block of init; every later use runs after that block on
     * the same thread.
     */
    private lateinit var jsContext: QuickJSContext
    /**
     * Maps JS timer ids to their scheduled tasks so that clearTimeout and clearInterval can cancel
     * them; it is read and written only from JS-thread code.
     */
    private val timers = mutableMapOf<Int, ScheduledFuture<*>>()
    /**
     * Ids start at 1 and only grow, so no id is handed out twice by one manager.
     */
    private var nextTimerId = 1
    val integrationsBridge: IntegrationsBridge

    /**
     * The order matters here: the context must exist before any NativeBridge creates its global,
     * and every global must be installed before the core script is evaluated and initialized.
     */
    init {
        AmplitudeEngagementActivityMonitor.register(context)
        try {
            runOnJsThread {
                jsContext = QuickJSContext.create()
                // Aliases window to globalThis for script code that expects a browser-style
                // global.
                jsContext.evaluate("var window = globalThis;")
            }
            installConsoleAndTimers()
            // The instance is not kept, so whatever it installs has to be done by its constructor.
            SessionStorageBridge(this)
            installLocalStorage()
            integrationsBridge = IntegrationsBridge(this)
            installEngagementNative()
            runOnJsThread {
                // Read from the app's assets on the JS thread; a missing asset throws and is
                // handled by the catch below.
                val script = context.assets.open(CORE_SCRIPT).bufferedReader().use { it.readText() }
                jsContext.evaluate(script, CORE_SCRIPT)
                // initOptions() produces JSON, which is valid JS object-literal syntax, so it is
                // spliced straight into the call.
                jsContext.evaluate("globalThis.__engagementInit(${initOptions()})")
            }
        } catch (e: Throwable) {
            // Stops the JS executor before rethrowing, so a failed construction does not leave the
            // JS thread running.
            executor.shutdownNow()
            throw e
        }
    }

    /** Evaluates [script] synchronously; a JS error is logged and gives null. */
    fun evaluate(script: String): Any? = evaluateWithResult { it.evaluate(script) }

    /** Runs [executor] with the JS context on the JS thread, and waits for it. */
    fun evaluate(executor: (QuickJSContext) -> Unit) {
        // The result is dropped, but evaluateWithResult still logs any failure.
        evaluateWithResult(executor)
    }

    /** Evaluates [script] later on the JS thread; [callback] gets the result or the error. */
    fun evaluateAsync(script: String, callback: ((result: Any?, error: JSError?) -> Unit)? = null) {
        // The script is queued and not awaited, so the caller returns at once, even when it is
        // already on the JS thread.
        executor.execute {
            val result = try {
                jsContext.evaluate(script)
            } catch (e: QuickJSException) {
                // If a callback exists, the error goes to it with the code JS_ERROR; otherwise the
                // error is only logged. Because invoke returns Unit, which is not null, the log
                // branch never runs when a callback is present.
                callback?.invoke(null, JSError(e.message, "JS_ERROR")) ?: logger.error("JS error: ${e.message}")
                return@execute
            }
            // Any value, null included, is passed as the result together with a null error.
            callback?.invoke(result, null)
        }
    }

    /** Runs [executor] with the JS context on the JS thread and returns its result; any failure is logged and gives null. */
    fun <T> evaluateWithResult(executor: (QuickJSContext) -> T?): T? = try {
        runOnJsThread { executor(jsContext) }
    } catch (e: Exception) {
        logger.error("JS evaluation failed: ${e.message}")
        null
    }

    /** Runs [block] on the JS thread and waits; inline when already there. */
    private fun <T> runOnJsThread(block: () -> T): T {
        // Runs the block inline when already on the JS thread; submitting it and then waiting
        // there would block forever, because the only worker is the one waiting.
        if (Thread.currentThread() === jsThread) return block()
        try {
            // Blocks the calling thread, even the main thread, until the JS work finishes.
            return executor.submit(block).get()
        } catch (e: ExecutionException) {
            // Unwraps the exception so callers see what the block threw rather than the executor's
            // wrapper.
            throw e.cause ?: e
        }
    }

    private fun initOptions(): String {
        val options = engagement.options
        // A configured non-blank serverUrl takes priority. Otherwise EU selects the EU host and
        // any other zone selects the default host.
        val serverUrl = options.serverUrl?.takeIf { it.isNotBlank() } ?: when (options.serverZone) {
            AmplitudeServerZone.EU -> "https://gs.eu.amplitude.com"
            else -> "https://gs.amplitude.com"
        }
        return JSONObject()
            .put("apiKey", engagement.apiKey)
            .put("serverUrl", serverUrl.trimEnd('/'))
            .put("serverZone", options.serverZone.name)
            .put("locale", options.locale)
            .put("logLevel", options.logLevel.name)
            .put("platform", engagement.platform.rawValue)
            .put("sdkVersion", SDK_VERSION)
            .toString()
    }

    private fun installConsoleAndTimers() {
        val console = NativeBridge(this, "console")
        // Each console method joins its arguments with single spaces, so console.log('a', 'b')
        // logs "a b" at that method's level.
        listOf("log", "info", "warn", "error", "debug").forEach { level ->
            console.register(level) { args -> log(level, args.joinToString(" ")) }
        }
        val timers = NativeBridge(this, "__timers")
        // The arguments are the wrapped callback, the delay (0 when missing or not a number) and
        // the repeat flag; only a boolean true makes the timer repeat.
        timers.register("set") { args -> setTimer(args[0] as JSFunction, (args[1] as? Number)?.toLong() ?: 0L, args[2] == true) }
        // Unknown or already-fired ids do nothing, and cancel(false) lets a callback that is
        // already running finish.
        timers.register("clear") { args -> (args[0] as? Number)?.let { this.timers.remove(it.toInt())?.cancel(false) } }
        // The JS wrapper passes any extra setTimeout arguments on to fn and turns a falsy delay
        // into 0; clear skips both null and undefined ids because of the loose != check.
        evaluate(
            """
            function __timer(repeat) {
                return function (fn, ms) {
                    var args = Array.prototype.slice.call(arguments, 2);
                    return __timers.set(function () { fn.apply(null, args); }, ms || 0, repeat);
                };
            }
            globalThis.setTimeout = __timer(false);
            globalThis.setInterval = __timer(true);
            globalThis.clearTimeout = globalThis.clearInterval = function (id) { if (id != null) __timers.clear(id); };
            """.trimIndent(),
        )
    }

    private fun setTimer(fn: JSFunction, delayMs: Long, repeat: Boolean): Int {
        // A plain counter with no locking, which relies on every caller being on the JS thread.
        val id = nextTimerId++
        val task = Runnable {
            // A one-shot timer removes its own entry before it runs, so clearing it from inside
            // its own callback finds nothing.
            if (!repeat) timers.remove(id)
            // A throwing callback is logged here. For a repeating timer this keeps the schedule
            // alive, because an exception that escaped the task would stop all later runs.
            try {
                fn.call()
            } catch (e: QuickJSException) {
                logger.error("JS timer failed: ${e.message}")
            }
        }
        timers[id] = if (repeat) {
            // Repeating delays are raised to at least 1 ms because scheduleWithFixedDelay rejects
            // a zero delay; setInterval(fn, 0) therefore fires 1 ms after each run ends.
            executor.scheduleWithFixedDelay(task, delayMs.coerceAtLeast(1), delayMs.coerceAtLeast(1), TimeUnit.MILLISECONDS)
        } else {
            // A zero or negative delay runs as soon as the JS thread is free.
            executor.schedule(task, delayMs, TimeUnit.MILLISECONDS)
        }
        return id
    }

    private fun log(level: String, message: String) {
        // Every JS log line goes to DebugLogsCaptureCoordinator with its level prefix, for example
        // "[warn] slow", before it is logged.
        DebugLogsCaptureCoordinator.capture("[$level] $message")
        // Any other level, info and log included, goes to logger.log.
        when (level) {
            "error" -> logger.error(message)
            "warn" -> logger.warn(message)
            "debug" -> logger.debug(message)
            else -> logger.log(message)
        }
    }

    private fun installLocalStorage() {
        // Without a storage implementation, no localStorage global is created at all.
        val storage = engagement.localStorage ?: return
        NativeBridge(this, "localStorage").apply {
            // A missing key returns JSNull.VALUE rather than a Kotlin null.
            register("getItem") { args -> storage.getItem(args[0].toString()) ?: JSNull.VALUE }
            // Both arguments go through toString, so values are stored as text; a null argument
            // becomes the text null.
            register("setItem") { args -> storage.setItem(args[0].toString(), args[1].toString()) }
            register("removeItem") { args -> storage.removeItem(args[0].toString()) }
            // A non-numeric index, or a null result from storage.key, gives JSNull.VALUE.
            register("key") { args -> (args[0] as? Number)?.let { storage.key(it.toInt()) } ?: JSNull.VALUE }
            register("clear") { _ -> storage.clear() }
        }
    }

    private fun installEngagementNative() {
        NativeBridge(this, "EngagementNative").apply {
            // The script passes the nudge as a JSON string, which is parsed into an object before
            // rendering.
            register("renderNudge") { args ->
                renderNudge(engagement, json.parseToJsonElement(args[0].toString()).jsonObject)
            }
            register("closeNudge") { args ->
                val variantId = (args[0] as Number).toInt()
                // Teardown runs on the main thread; both maps are keyed by the same variant id.
                mainHandler.post {
                    engagement.activeNudgeViewManagers.remove(variantId)?.dispose()
                    engagement.carouselNavigationControllers.remove(variantId)
                }
            }
            // Posted to the main thread, where navigate then calls the router or startActivity.
            register("navigate") { args -> mainHandler.post { navigate(args[0].toString()) } }
            register("requestAppReview") { args ->
                val packageName = args.getOrNull(0)?.toString() ?: context.packageName
                mainHandler.post { PlayStoreHandler.handleAppReviewAction(packageName) }
            }
            register("setSimulationContext") { args ->
                val simulationContext = args.getOrNull(0)?.let { json.decodeFromString(SimulationContext.serializer(), it.toString()) }
                engagement._simulationContext.value = simulationContext
                if (simulationContext != null) engagement.debugOverlayManager.show() else engagement.debugOverlayManager.hide()
            }
            register("findElement") { args -> findElement(args[0].toString(), args[1] as JSFunction) }
            register("http") { args ->
                http(args[0].toString(), args[1].toString(), args[2]?.toString(), args.getOrNull(3)?.toString(), args[4] as JSFunction)
            }
            // JS log calls go through the same capture and level mapping that console uses.
            register("log") { args -> log(args[0].toString(), args[1].toString()) }
        }
    }

    private fun navigate(url: String) {
        // A router set by the host takes every URL, and the intent fallback is then skipped.
        engagement.router?.let { return it(url) }
        // With no tracked activity, the URL is only logged as a warning.
        val activity = AmplitudeEngagementActivityMonitor.activity ?: return logger.warn("No activity to open $url")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            logger.error("No activity can open $url")
        }
    }

    /** Looks the selector up on the current screen (main thread) and calls back on the JS thread with a dp rect, or null. */
    private fun findElement(selector: String, callback: JSFunction) {
        // Starts a new main-thread coroutine for each lookup, because view traversal has to happen
        // on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // Only the first match is used; no activity or no match gives null.
            val rect = AmplitudeEngagementActivityMonitor.activity?.findViewsWithSelector(selector)?.firstOrNull()
            val rectJson = rect?.let {
                JSONObject().put("x", it.left).put("y", it.top).put("width", it.width()).put("height", it.height()).toString()
            }
            // Hops back to the executor so the JS callback runs on the same thread as all other JS
            // work.
            executor.execute { callJs(callback, rectJson ?: JSNull.VALUE) }
        }
    }

    /** Sends an HTTP request off the JS thread; calls back on the JS thread with (status, body); status 0 on a transport failure. */
    private fun http(method: String, url: String, headersJson: String?, body: String?, callback: JSFunction) {
        httpExecutor.execute {
            // Any transport failure becomes status 0, so the callback always receives a pair.
            val (status, responseBody) = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = method
                connection.connectTimeout = HTTP_TIMEOUT_MS
                connection.readTimeout = HTTP_TIMEOUT_MS
                // Each key of the header JSON becomes a request property; invalid header JSON
                // throws and ends up as status 0.
                headersJson?.let { headers -> JSONObject(headers).let { h -> h.keys().forEach { connection.setRequestProperty(it, h.getString(it)) } } }
                // Only a non-null body enables output, so a request without one sends no body.
                if (body != null) {
                    connection.doOutput = true
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val code = connection.responseCode
                // Non-2xx responses are read from the error stream, which can be null; an absent
                // stream gives an empty body.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                (code to (stream?.bufferedReader()?.use { it.readText() } ?: "")).also { connection.disconnect() }
            } catch (e: Exception) {
                // Status 0 marks a failure before any response arrived; the body then carries the
                // exception message.
                0 to (e.message ?: e.toString())
            }
            // The result returns to the JS thread, so the callback never runs on an HTTP thread.
            executor.execute { callJs(callback, status, responseBody) }
        }
    }

    /**
     * Catches QuickJSException so a failing callback is logged instead of escaping the executor
     * task.
     */
    private fun callJs(function: JSFunction, vararg args: Any?) {
        try {
            function.call(*args)
        } catch (e: QuickJSException) {
            logger.error("JS callback failed: ${e.message}")
        }
    }

    companion object {
        const val CORE_SCRIPT = "engagement/engagement-core.js"
        /**
         * Sent to the script as sdkVersion in the init options.
         */
        const val SDK_VERSION = "3.4.0"
        /**
         * In milliseconds; used as both the connect timeout and the read timeout.
         */
        private const val HTTP_TIMEOUT_MS = 10_000
    }
}
