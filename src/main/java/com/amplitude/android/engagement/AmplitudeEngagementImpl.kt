/*
 * Bridges a native Android app to a guides-and-surveys engine that runs as JavaScript in a QuickJS
 * context owned by ContextManager. Most public methods encode their arguments as JSON literals,
 * splice them into a JavaScript call and pass it to evaluateAsync, which only logs errors. A few
 * methods, such as list, determineAction and addCallback, instead read a result back through
 * evaluate or evaluateWithResult. Construction wires up logging, storage, the JS context, tap
 * detectors, an activity listener, a layout listener and a process lifecycle observer, and several
 * later steps are posted to the main looper. Native view state is torn down by
 * performNativeCleanup after disable or shutdown.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.amplitude.android.engagement.bridge.ContextManager
import com.amplitude.android.engagement.plugin.AmplitudeEngagementPlugin
import com.amplitude.android.engagement.plugin.ElementTapDetector
import com.amplitude.android.engagement.plugin.InactiveUserDetector
import com.amplitude.android.engagement.plugin.RageTapDetector
import com.amplitude.android.engagement.plugin.SmartInteractionsWindowCallback
import com.amplitude.android.engagement.types.Action
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.types.GuideOrSurveyItem
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.TriggerEventPayload
import com.amplitude.android.engagement.ui.CarouselNavigationController
import com.amplitude.android.engagement.ui.NudgeViewManager
import com.amplitude.android.engagement.ui.debug.DebugOverlayManager
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.android.engagement.util.LocalStorage
import com.amplitude.android.engagement.utils.json
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin
import com.amplitude.core.utilities.JSONUtil
import com.amplitude.quickjs.wrapper.JSCallFunction
import com.amplitude.quickjs.wrapper.QuickJSContext
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * The constructor keeps only a weak reference to the application context of the passed context.
 * platform decides whether setCurrentActivity acts, and options supplies the log level applied
 * first in init.
 */
@Suppress("ktlint:standard:class-naming")
class AmplitudeEngagementImpl(
    context: Context,
    val apiKey: String,
    val options: AmplitudeInitOptions = AmplitudeInitOptions(),
    override val platform: DevelopmentPlatform = DevelopmentPlatform.android,
) : AmplitudeEngagement {
    // Hold the Application Context weakly to avoid leaks; access fails with
    // a helpful error once the context is no longer available.
    private var applicationContextRef = WeakReference(context.applicationContext)
    /**
     * Every read goes through the weak reference, so once the application context has been
     * collected, callers get an IllegalStateException rather than null.
     */
    internal val applicationContext: Context
        get() = applicationContextRef.get() ?: throw IllegalStateException("AmplitudeEngagement context is no longer available")
    /**
     * Set by setRouter and set back to null by unsetRouter; null means no router is installed.
     */
    internal var router: ((String) -> Unit)? = null
    /**
     * Keyed by the key passed to addCallback. Adding the same key again replaces the stored
     * function, and the stored entry keeps the JavaScript callback wrapper reachable from native
     * code.
     */
    internal var callbacks: MutableMap<String, JSCallFunction> = mutableMapOf()
    /**
     * Keyed by an Int. repositionPinNudges walks its values, and performNativeCleanup disposes
     * every manager and then empties the map.
     */
    internal var activeNudgeViewManagers: MutableMap<Int, NudgeViewManager> = mutableMapOf()
    internal var carouselNavigationControllers: MutableMap<Int, CarouselNavigationController> = mutableMapOf()
    /**
     * Created on first access. performNativeCleanup calls hide on it, so the first disable or
     * shutdown creates the manager even if no debug session ever ran.
     */
    internal val debugOverlayManager by lazy { DebugOverlayManager(this) }
    /**
     * Writable inside the module and exposed read-only through simulationContext. Both
     * performNativeCleanup and restartDebugSession set it back to null.
     */
    internal val _simulationContext = MutableStateFlow<SimulationContext?>(null)
    val simulationContext: StateFlow<SimulationContext?> = _simulationContext.asStateFlow()
    /**
     * Each instance owns its own rage and inactivity detectors. They are created lazily, which in
     * practice happens when setupSmartInteractionCallbacks runs during init. The element tap
     * detector lives in the companion object instead.
     */
    private val rageTapDetector by lazy { RageTapDetector() }
    private val inactiveUserDetector by lazy { InactiveUserDetector() }
    /**
     * Non-null only while this instance's wrapper is installed. Invoking it puts the saved
     * original callback back on the window it wrapped and resets this field to null.
     */
    private var restoreOriginalWindowCallback: (() -> Unit)? = null
    internal var installationType: InstallationType = InstallationType.Standalone
    internal var hasTrackedGuidesAndSurveysEvent = false

    internal var localStorage: LocalStorage?
    internal var contextManager: ContextManager
    /**
     * Created in init and subscribed to the activity monitor, so each activity change triggers
     * window callback injection and layout listener registration.
     */
    private var activityMonitorListener: ActivityMonitorListener

    /**
     * Set only after boot's user check passes and cleared by shutdown; disable leaves it in place.
     */
    private var lastBootOptions: AmplitudeBootOptions? = null
    /**
     * Holds the removal step for the current global layout listener, so registering for a new
     * activity first detaches the old one. Null when no listener has been registered.
     */
    private var removeGlobalLayoutListener: (() -> Unit)? = null
    /**
     * Flips to true on the first forwardEvent call and is never reset in this class; only this
     * class can write it.
     */
    internal var hasForwardedEvent: Boolean = false
        private set

    /**
     * Order matters here. Logging is enabled before the first debug line. contextManager is
     * assigned before setupSmartInteractionCallbacks and before the listener registrations whose
     * bodies call it.
     */
    init {
        logger.enable(options.logLevel)
        localStorage = LocalStorage(context.applicationContext)
        logger.debug { "AmplitudeEngagement initialized" }
        this.contextManager = ContextManager(context.applicationContext, this)
        setupSmartInteractionCallbacks()
        activityMonitorListener = createActivityMonitorListener()
        AmplitudeEngagementActivityMonitor.subscribe(activityMonitorListener)

        // Covers an activity that was already current before this instance subscribed. With no
        // current activity, the call only logs and does nothing else.
        registerViewHierarchyMutationListener(AmplitudeEngagementActivityMonitor.activity)

        // Fallback: Try to inject smart interactions callback after initialization (without user interaction)
        Handler(Looper.getMainLooper()).postDelayed({
            // Because this first call is not a retry, it only reschedules itself. The wrapper is
            // therefore installed about 1100 ms after construction: 100 ms here plus the 1000 ms
            // retry delay.
            injectSmartInteractionsCallbackIfNeeded(AmplitudeEngagementActivityMonitor.activity)
        }, 100
        )

        // Register lifecycle observer to detect when app returns to foreground
        // Use WeakReference to avoid strong reference cycle
        val weakThis = WeakReference(this@AmplitudeEngagementImpl)
        // The observer is registered with the process-wide lifecycle, which outlives this object.
        // Going through weakThis lets the instance be collected, after which every event is
        // ignored.
        val observer =
            LifecycleEventObserver { _, event ->
                val instance = weakThis.get() ?: return@LifecycleEventObserver
                when (event) {
                    // On each foreground entry, pin nudges are repositioned twice: once on the
                    // next main loop pass and again 1000 ms later, after layout has had time to
                    // settle.
                    Lifecycle.Event.ON_START -> {
                        logger.debug { "ProcessLifecycleOwner: App entered foreground - scheduling reposition task" }
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            instance.repositionPinNudges()
                            logger.debug { "ProcessLifecycleOwner: App foreground repositioning completed immediately" }
                        }
                        handler.postDelayed({
                            instance.repositionPinNudges()
                            logger.debug { "ProcessLifecycleOwner: App foreground repositioning completed after 1 second" }
                        }, 1000L)
                    }
                    Lifecycle.Event.ON_STOP -> {
                        logger.debug { "ProcessLifecycleOwner: App entered background" }
                    }
                    else -> {
                        // Ignore other lifecycle events
                    }
                }
            }
        // ProcessLifecycleOwner's lifecycle accepts observers only on the main thread, so the
        // registration is posted there even if the constructor runs on another thread.
        addProcessLifecycleObserverOnMainThread(observer)
    }

    /**
     * Synchronized on the instance, so concurrent calls run one at a time. Only a React Native
     * platform may push activities here; any other platform logs a warning and returns. A null
     * activity is ignored.
     */
    @Synchronized
    override fun setCurrentActivity(activity: Activity?) {
        logger.debug { "setCurrentActivity: ${activity?.javaClass?.name ?: "null"}" }
        if (platform.sdk != SDKType.ReactNative) {
            logger.warn("setCurrentActivity should only used by hybrid app binding. Please use AmplitudeEngagementActivityMonitor.")
            return
        }
        if (activity != null) {
            AmplitudeEngagementActivityMonitor.onActivityResumed(activity)
        }
    }

    /**
     * Each read builds a new plugin wrapping this instance, so two reads give two distinct plugin
     * objects.
     */
    override val plugin: Plugin
        get() {
            return AmplitudeEngagementPlugin(this)
        }

    /**
     * Creates a listener for activity changes to inject smart interactions window callback
     */
    private fun createActivityMonitorListener(): ActivityMonitorListener =
        object : ActivityMonitorListener {
            // Injection is deferred 100 ms here, then another 1000 ms by the non-retry path of
            // injectSmartInteractionsCallbackIfNeeded. The layout listener, by contrast, moves to
            // the new activity at once.
            override fun onActivityChanged(activity: Activity) {
                logger.debug { "onActivityChanged" }
                // Delay injection to ensure full Android context is ready
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    injectSmartInteractionsCallbackIfNeeded(activity)
                }, 100
                )

                registerViewHierarchyMutationListener(activity)
            }
        }

    /**
     * Posts rather than running inline, so the observer is added on a later main loop pass even
     * when this is called from the main thread.
     */
    private fun addProcessLifecycleObserverOnMainThread(observer: LifecycleEventObserver) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        }
    }

    /**
     * Keeps at most one global layout listener: the previous one is removed before a new one is
     * added. If the activity, its window or its decor view is missing, the old listener stays
     * registered. Every layout pass on the decor view publishes a view hierarchy mutation to the
     * JavaScript side.
     */
    private fun registerViewHierarchyMutationListener(activity: Activity?) {
        logger.debug { "registerViewHierarchyMutationListener" }

        val viewTreeObserver = activity?.window?.decorView?.viewTreeObserver
        if (viewTreeObserver != null) {
            logger.debug {
                "Setting up global layout mutation listener for view hierarchy mutations"
            }
            // Clean up existing listener if any
            removeGlobalLayoutListener?.invoke()
            removeGlobalLayoutListener = null

            val globalLayoutListener =
                ViewTreeObserver.OnGlobalLayoutListener {
                    logger.debug { "OnGlobalLayoutListener" }
                    contextManager.evaluateAsync(
                        "globalThis.viewHierarchyMutationActions.publishViewHierarchyMutation()",
                    )
                }
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

            // The observer read above dies once the decor view attaches, so removal goes through the live one.
            val removeListener: () -> Unit = {
                activity.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            }
            // Stored so the next registration, for this or another activity, can detach this
            // listener first.
            removeGlobalLayoutListener = removeListener
        }
    }

    /**
     * variantId is an Int, so it is spliced into the JavaScript object literal without encoding.
     * The outcome of the call is only logged.
     */
    internal fun startNudgeDebugSession(variantId: Int) {
        logger.debug { "startNudgeDebugSession: $variantId" }

        contextManager.evaluateAsync(
            "window.engagement._startNudgeDebug({ nudge: { variantId: $variantId } })",
        ) { result: Any?, error ->
            error?.let {
                logger.error("Failed to start nudge debug session: ${it.message}")
            } ?: logger.debug {
                "Successfully started nudge debug session"
            }
        }
    }

    override fun handleLinkIntent(intent: Intent?): Boolean {
        logger.debug { "handleLinkIntent: $intent" }

        // Handle custom schemes and universal/app links
        if (intent == null) return false
        // For custom schemes: amp-main://...
        val scheme = intent.data?.scheme ?: return false
        if (!scheme.startsWith("amp-")) { // Prefixed with amp- for all environments
            return false
        }

        val host = intent.data?.host ?: return false
        if (host != "gs") { // guides and surveys
            return false
        }

        // A link with no path gives an empty list, so first is null and the when falls through to
        // the false branch.
        val path = intent.data?.pathSegments ?: emptyList()
        val first = path.getOrNull(0)

        when (first) {
            "share-link" -> {
                val featureKey = intent.data?.getQueryParameter("gs-key")
                // A share link without a non-blank gs-key query parameter is not claimed.
                if (featureKey.isNullOrBlank()) return false
                // Encode the key as a JSON string for safe JavaScript execution
                val jsonKey =
                    try {
                        // Encoding wraps the key in quotes and escapes characters such as quotes
                        // and backslashes, so the value stays a single JavaScript string literal.
                        json.encodeToString(
                            String.serializer(),
                            featureKey,
                        )
                    } catch (e: Exception) {
                        logger.warn("Failed to serialize to JSON string: ${e.message}")
                        null
                    }

                // Use the shareLinkActions to handle the share link, similar to nudge debug sessions
                contextManager.evaluateAsync(
                    "globalThis.shareLinkActions.handleShareLink($jsonKey)",
                ) { result: Any?, error ->
                    error?.let {
                        logger.error("Failed to handle share link: ${it.message}")
                    } ?: logger.debug {
                        "Successfully handled share link"
                    }
                }
                return true
            }
            "preview" -> {
                val id = path.getOrNull(1)?.toIntOrNull() ?: return false
                startNudgeDebugSession(id)
                return true
            }
            else -> return false
        }
    }

    /**
     * Entry point that understands only preview links. It reads the scheme from the intent itself
     * and never handles share-link paths.
     */
    @Deprecated("Use handleLinkIntent instead")
    override fun handlePreviewLinkIntent(intent: Intent?): Boolean {
        logger.debug { "handlePreviewLinkIntent: $intent" }

        // look for a preview ID in the url
        if (intent?.scheme?.startsWith("amp-") == true) { // Prefixed with amp- for all environments
            if (intent.data?.host != "gs") { // guides and surveys
                return false
            }
            val path = intent.data?.pathSegments ?: emptyList()
            if (path.getOrNull(0) == "preview") {
                val id = path.getOrNull(1)?.toIntOrNull() ?: return false
                startNudgeDebugSession(id)

                return true
            }
        }

        return false
    }

    /**
     * Convenience overload that packs the three values into AmplitudeBootOptions and delegates to
     * boot(options), so the same user check applies.
     */
    override fun boot(
        userId: String?,
        deviceId: String?,
        autoRefreshIntervalSeconds: Int,
    ) {
        boot(
            AmplitudeBootOptions(
                userId = userId,
                deviceId = deviceId,
                autoRefreshIntervalSeconds = autoRefreshIntervalSeconds,
            ),
        )
    }

    /**
     * Update the current language and refresh guides and surveys
     * This will update the displayed language and refresh the list of available guides and surveys
     *
     * @param locale The new language locale to use (e.g., "en", "fr", "es", "pt", "de")
     */
    override fun updateLanguage(locale: String) {
        // Unlike most calls in this class, this one goes through evaluate instead of
        // evaluateAsync, and the returned value is discarded. The locale reaches the engine as a
        // quoted JSON string.
        logger.debug { "updateLanguage: $locale" }
        // Encode the locale as a JSON string for safe JavaScript execution
        val jsonLocale =
            try {
                json.encodeToString(
                    String.serializer(),
                    locale,
                )
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }
        contextManager.evaluate("window.engagement.updateLanguage($jsonLocale)")
    }

    /**
     * Requires a non-blank userId or deviceId. If both are null or blank, it warns and returns
     * before storing the options or touching the JavaScript side. A null id becomes the bare word
     * undefined in the script, so userId "u1" with no deviceId yields user_id: "u1", device_id:
     * undefined.
     */
    override fun boot(options: AmplitudeBootOptions) {
        // Validate that userId or deviceId is set
        if (options.user.userId.isNullOrBlank() && options.user.deviceId.isNullOrBlank()) {
            logger.warn("User ID or Device ID must be set for targeting to work")
            return
        }

        // Store the boot options
        lastBootOptions = options

        // Encode userId as JSON string for safe JavaScript execution
        val jsonUserId =
            options.user.userId?.let {
                try {
                    json.encodeToString(
                        String.serializer(),
                        it,
                    )
                } catch (e: Exception) {
                    logger.warn("Failed to serialize to JSON string: ${e.message}")
                    null
                }
            } ?: "undefined"

        // Encode deviceId as JSON string for safe JavaScript execution
        val jsonDeviceId =
            options.user.deviceId?.let {
                try {
                    json.encodeToString(
                        String.serializer(),
                        it,
                    )
                } catch (e: Exception) {
                    logger.warn("Failed to serialize to JSON string: ${e.message}")
                    null
                }
            } ?: "undefined"

        // Converting the user property map through JSONObject yields JSON object text, which is
        // also a valid JavaScript object literal for user_properties.
        val userProperties = JSONObject(options.user.userProperties).toString()

        // Spliced into the script as a plain number.
        val autoRefreshIntervalSeconds = options.autoRefreshIntervalSeconds

        // Clear any existing integrations in the bridge to avoid duplicates
        contextManager.integrationsBridge.clearIntegrations()

        // Register integrations with the bridge
        options.integrations.forEach { integration ->
            contextManager.integrationsBridge.addIntegration(integration)
        }

        logger.debug {
            "AmplitudeEngagement boot called with userId: $jsonUserId, deviceId: $jsonDeviceId, userProperties: $userProperties, autoRefreshIntervalSeconds: $autoRefreshIntervalSeconds"
        }

        // The script gives the engine a single integration. Its track function stringifies each
        // event and hands it to IntegrationsBridge.track, the native bridge whose integrations
        // were replaced just above.
        val jsCode =
            """
            window.engagement.boot({
                user: {
                    user_id: $jsonUserId,
                    device_id: $jsonDeviceId,
                    user_properties: $userProperties
                },
                integrations: [
                  {
                    track: (event) => {
                        IntegrationsBridge.track(JSON.stringify(event));
                    },
                  },
                ],
                autoRefreshIntervalSeconds: $autoRefreshIntervalSeconds
            })
            """.trimIndent()

        // Boot runs asynchronously. Failures appear only in the log, with the error message and
        // code.
        contextManager.evaluateAsync(jsCode) { result, error ->
            error?.let {
                logger.error("Boot failed with error: ${it.message}, code: ${it.code}")
            } ?: logger.debug { "Boot completed successfully with result: $result" }
        }
    }

    /**
     * The JavaScript shutdown is queued first. Native cleanup is then posted to the main thread
     * because it disposes views. lastBootOptions is cleared right away on the calling thread.
     */
    override fun shutdown() {
        logger.debug { "shutdown" }
        contextManager.evaluateAsync("window.engagement.shutdown()")

        // Cleanup native layer state
        Handler(Looper.getMainLooper()).post {
            performNativeCleanup()
        }

        // Clear stored boot options on shutdown
        lastBootOptions = null
    }

    /**
     * Only re-enables the JavaScript side; native state torn down by disable is not recreated
     * here.
     */
    override fun enable() {
        logger.debug { "enable" }
        contextManager.evaluateAsync("window.engagement.enable()") { result, error ->
            error?.let {
                logger.error("Enable failed with error: ${it.message}, code: ${it.code}")
            } ?: logger.debug { "Enable completed successfully with result: $result" }
        }
    }

    /**
     * Performs the same native teardown as shutdown, but keeps lastBootOptions.
     */
    override fun disable() {
        logger.debug { "disable" }
        contextManager.evaluateAsync("window.engagement.disable()")

        // Cleanup native layer state
        Handler(Looper.getMainLooper()).post {
            performNativeCleanup()
        }
    }

    /**
     * Performs comprehensive cleanup of all native layer state
     * Ensures that temporary nudges and debug state don't persist across disable/shutdown
     */
    private fun performNativeCleanup() {
        // Clean up all active nudge view managers
        activeNudgeViewManagers.toMap().forEach { (_, manager) ->
            try {
                // The loop runs over a copy made by toMap, so a dispose that changes
                // activeNudgeViewManagers does not disturb iteration. A manager that throws is
                // logged, and the remaining managers are still disposed.
                manager.dispose()
            } catch (e: Exception) {
                logger.error("Error cleaning up nudge view manager during cleanup: ${e.message}")
            }
        }
        // Cleared after the loop, so every manager is dropped, including any whose dispose threw.
        activeNudgeViewManagers.clear()

        // Clean up debug overlay and simulation context
        debugOverlayManager.hide()
        // Observers of simulationContext see null once cleanup has run.
        _simulationContext.value = null

        // Reset smart interaction detectors to prevent stale triggers
        resetSmartInteractions()
    }

    /**
     * ThemeMode is sent as its mode string, encoded as a JSON string literal. Failures are logged
     * at info level rather than error.
     */
    override fun setThemeMode(themeMode: ThemeMode) {
        logger.debug { "setThemeMode: $themeMode" }
        // Encode the theme mode as a JSON string for safe JavaScript execution
        val jsonThemeMode =
            try {
                json.encodeToString(
                    String.serializer(),
                    themeMode.mode,
                )
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }
        contextManager.evaluateAsync("window.engagement.setThemeMode($jsonThemeMode)") { result, error ->
            error?.let {
                logger.info("setThemeMode failed with error: ${it.message}, code: ${it.code}")
            } ?: logger.debug { "setThemeMode completed successfully with result: $result" }
        }
    }

    /**
     * Replaces any router installed earlier; only one router is held at a time.
     */
    override fun setRouter(router: (String) -> Unit) {
        logger.debug { "setRouter: $router" }
        this.router = router
    }

    override fun unsetRouter() {
        this.router = null
    }

    /**
     * The key and the step index both go through JSON encoding before being spliced into gs.reset.
     * The call is asynchronous, and its outcome is only logged.
     */
    override fun reset(
        key: String,
        stepIndex: Int,
    ) {
        logger.debug { "reset: $key, $stepIndex" }
        // Encode the key and stepIndex as JSON strings for safe JavaScript execution
        val jsonKey =
            try {
                json.encodeToString(
                    String.serializer(),
                    key,
                )
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }
        val jsonStepIndex =
            try {
                json.encodeToString(
                    Int.serializer(),
                    stepIndex,
                )
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }

        contextManager.evaluateAsync("window.engagement.gs.reset($jsonKey, $jsonStepIndex)") { result, error ->
            error?.let {
                logger.error("Failed to reset guide or survey: ${it.message}, code: ${it.code}")
            } ?: logger.debug { "GS reset completed successfully with result: $result" }
        }
    }

    /**
     * Runs synchronously and returns an empty list when the engine yields nothing or when any
     * exception occurs. A null evaluate result stringifies to "null" through Kotlin's nullable
     * toString, so it also takes the empty branch.
     */
    override fun list(): List<GuideOrSurvey> {
        logger.debug { "list" }
        return try {
            val resultString =
                contextManager.evaluate(
                    "JSON.stringify(window.engagement.gs.list())",
                ).toString()

            if (resultString == "null" || resultString == "undefined") {
                emptyList()
            } else {
                // A Json instance with ignoreUnknownKeys is built on each call, so extra fields
                // from the engine are dropped rather than failing the decode.
                val lenientJson = Json { ignoreUnknownKeys = true }
                lenientJson.decodeFromString<List<GuideOrSurvey>>(
                    resultString,
                )
            }
        } catch (e: Exception) {
            logger.error("Failed to decode list of guides or surveys: ${e.message}")
            emptyList()
        }
    }

    /**
     * Retrieve all guides/surveys from getAllGuidesAndSurveys API
     */
    internal fun getAllGuidesAndSurveys(): List<GuideOrSurvey> {
        // Each decoded item is reshaped into a GuideOrSurvey with status fixed to "active".
        // totalSteps is taken from lifeCycleState.currentStep, or 0 when that is absent. For
        // example, an item whose currentStep is 2 yields totalSteps 2. Any failure yields an empty
        // list.
        logger.debug { "getAllGuidesAndSurveys" }
        return try {
            val result =
                contextManager.evaluate(
                    "JSON.stringify(window.engagement.gs.getAllGuidesAndSurveys())",
                )

            val resultString = result?.toString()
            if (resultString == null || resultString == "null" || resultString == "undefined") {
                emptyList()
            } else {
                val lenientJson = Json { ignoreUnknownKeys = true }
                val parsedItems =
                    lenientJson.decodeFromString<List<GuideOrSurveyItem>>(
                        resultString,
                    )
                parsedItems.map { item ->
                    GuideOrSurvey(
                        variantId = item.variantId,
                        title = item.title,
                        status = "active",
                        totalSteps = item.lifeCycleState?.currentStep ?: 0,
                    )
                }
            }
        } catch (e: Exception) {
            logger.error("Failed to decode getAllGuidesAndSurveys result: ${e.message}")
            emptyList()
        }
    }

    /**
     * Mirrors reset: the key and step index are JSON-encoded, gs.show is queued asynchronously,
     * and the result is only logged.
     */
    override fun show(
        key: String,
        stepIndex: Int,
    ) {
        logger.debug { "show: $key, $stepIndex" }

        // Encode the key and stepIndex as JSON strings for safe JavaScript execution
        val jsonKey =
            try {
                json.encodeToString(
                    String.serializer(),
                    key,
                )
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }
        val jsonStepIndex =
            try {
                json.encodeToString(
                    Int.serializer(),
                    stepIndex,
                )
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            }

        contextManager.evaluateAsync("window.engagement.gs.show($jsonKey, $jsonStepIndex)") { result, error ->
            error?.let {
                logger.error("Failed to show guide or survey: ${it.message}, code: ${it.code}")
            } ?: logger.debug { "GS show completed successfully with result: $result" }
        }
    }

    /**
     * Screens are reported as a location with the screen name in href and empty pathname and
     * search. For example, screen("Checkout") sends {"href":"Checkout","pathname":"","search":""},
     * with JSONObject escaping the name. Pin nudges are then repositioned immediately and again
     * 1000 ms later.
     */
    override fun screen(screenName: String) {
        logger.debug { "screen: $screenName" }

        // Send the screen change to the engagement SDK
        val jsonObject = JSONObject()
        jsonObject.put("href", screenName)
        jsonObject.put("pathname", "")
        jsonObject.put("search", "")
        val locationObject = jsonObject.toString()
        contextManager.evaluateAsync("globalThis.locationActions.setLocation($locationObject)") { result, error ->
            error?.let {
                logger.error("Failed to set location in engagement SDK: ${it.message}")
            } ?: logger.debug {
                "Successfully set location in engagement SDK"
            }
        }

        // Reposition pin nudges on the main thread right away
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            repositionPinNudges()
        }
        // Schedule another reposition after 1 second to catch any layout changes
        mainHandler.postDelayed({
            repositionPinNudges()
        }, 1000)
    }

    /**
     * Asynchronous. Only the JavaScript side is asked to close; native nudge managers are not
     * touched here.
     */
    override fun closeAll() {
        logger.debug { "closeAll" }
        contextManager.evaluateAsync("window.engagement.gs.closeAll()") { result, error ->
            error?.let {
                logger.error("Failed to close all guides or surveys: ${it.message}")
            } ?: logger.debug {
                "Successfully closed all guides or surveys"
            }
        }
    }

    /**
     * Failures are logged at info level, not error.
     */
    override fun refresh() {
        logger.debug { "refresh" }
        contextManager.evaluateAsync("window.engagement.refresh()") { result, error ->
            error?.let {
                logger.info("Failed to refresh engagement SDK: ${it.message}")
            } ?: logger.debug {
                "Successfully refreshed engagement SDK"
            }
        }
    }

    /**
     * The Int is spliced in directly as a JavaScript number.
     */
    override fun setAutoRefreshInterval(seconds: Int) {
        logger.debug { "setAutoRefreshInterval: $seconds" }
        contextManager.evaluateAsync("window.engagement.setAutoRefreshInterval($seconds)") { result, error ->
            error?.let {
                logger.error("Failed to set auto refresh interval: ${it.message}")
            } ?: logger.debug { "Auto refresh interval set successfully" }
        }
    }

    /**
     * hasForwardedEvent is set before the event is sent, so it becomes true even if the JavaScript
     * call later fails. The event's JSON object text is passed as an object literal argument.
     */
    override fun forwardEvent(event: BaseEvent) {
        logger.debug { "forwardEvent: $event" }
        // Set flag when any event is tracked
        hasForwardedEvent = true

        val jsEvent = JSONUtil.eventToJsonObject(event)
        contextManager.evaluateAsync("window.engagement.forwardEvent($jsEvent)") { result, error ->
            error?.let {
                logger.info("Failed to forward event to engagement SDK: ${it.message}")
            } ?: logger.debug {
                "Successfully forwarded event to engagement SDK"
            }
        }
    }

    /**
     * The executor runs against the live QuickJS context. It wraps func in a JSCallFunction that
     * returns null to JavaScript. It then calls engagement.addCallback(key, wrapper) only when
     * both the global engagement object and its addCallback function exist. The wrapper is
     * returned either way, so it is stored in callbacks whenever evaluateWithResult hands it back.
     */
    override fun addCallback(
        key: String,
        func: () -> Unit,
    ) {
        logger.debug { "addCallback: $key, $func" }
        // Wraps the native callback in a JS function and registers it under the given key
        val executor: (QuickJSContext) -> JSCallFunction? = { jsContext ->
            val jsFunc =
                JSCallFunction {
                    func()
                    null
                }
            val engagement = jsContext.globalObject.getJSObject("engagement")
            engagement?.getJSFunction("addCallback")?.call(key, jsFunc)
            jsFunc
        }
        val jsFunc = contextManager.evaluateWithResult(executor)
        jsFunc?.let {
            callbacks[key] = it
        }
    }

    /**
     * Sends the same publication the global layout listener sends, for callers that want to
     * trigger it directly.
     */
    override fun publishViewHierarchyMutation() {
        logger.debug("Publishing view hierarchy mutation")
        contextManager.evaluateAsync("globalThis.viewHierarchyMutationActions.publishViewHierarchyMutation()")
    }

    /**
     * Iterates the live map rather than a copy. The calls this class makes to it are all posted to
     * the main looper.
     */
    override fun repositionPinNudges() {
        activeNudgeViewManagers.values.forEach { nudgeViewManager ->
            nudgeViewManager.repositionNudges()
        }
    }

    /**
     * Dismiss nudge
     */
    internal fun dismissNudge(nudge: Nudge) {
        // If the nudge cannot be encoded, a warning is logged and nothing is sent to the engine.
        // dismissNudge, closeNudgeWithoutReactivation and closeNudge differ only in which
        // nudgeActions function receives the nudge JSON.
        logger.debug { "dismissNudge: $nudge" }

        // Encode the nudge as a JSON string for safe JavaScript execution
        val jsonNudge = try {
            json.encodeToString(Nudge.serializer(), nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        contextManager.evaluateAsync("globalThis.nudgeActions.dismissNudge($jsonNudge)")
    }

    /**
     * Close nudge without reactivation
     */
    internal fun closeNudgeWithoutReactivation(nudge: Nudge) {
        logger.debug { "closeNudgeWithoutReactivation: $nudge" }

        // Encode the nudge as a JSON string for safe JavaScript execution
        val jsonNudge = try {
            json.encodeToString(Nudge.serializer(), nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        contextManager.evaluateAsync("globalThis.nudgeActions.closeNudgeWithoutReactivation($jsonNudge)")
    }

    /**
     * Close nudge
     */
    internal fun closeNudge(nudge: Nudge) {
        logger.debug { "closeNudge: $nudge" }

        // Encode the nudge as a JSON string for safe JavaScript execution
        val jsonNudge = try {
            json.encodeToString(Nudge.serializer(), nudge)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        contextManager.evaluateAsync("globalThis.nudgeActions.closeNudge($jsonNudge)")
    }

    /**
     * Execute nudge action
     */
    internal fun execNudgeAction(variantId: Int, action: Action?, meta: ButtonMeta) {
        // The action uses a nullable serializer, so a null action encodes to the text null and
        // still reaches the engine. The ?: return branches fire only when encoding throws.
        // variantId is spliced in as a number.
        logger.debug { "execNudgeAction: $variantId, $action, $meta" }

        // Encode the meta as a JSON string for safe JavaScript execution
        val jsonMeta = try {
            json.encodeToString(ButtonMeta.serializer(), meta)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        val jsonAction = try {
            json.encodeToString(Action.serializer().nullable, action)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        } ?: return

        contextManager.evaluateAsync("globalThis.nudgeActions.execNudgeAction($variantId, $jsonAction, $jsonMeta)") { result, error ->
            error?.let {
                logger.error("Failed to execute nudge action: ${it.message}")
            } ?: logger.debug { "Successfully executed nudge action." }
        }
    }

    /**
     * Determine action
     * Returns an Action that can be directly used with execNudgeAction
     */
    internal fun determineAction(step: NudgeStep, buttonMeta: ButtonMeta, surveyResponse: SurveyResponse?): Action? {
        // Runs synchronously. It returns null when the engine result is not a String or cannot be
        // decoded into an Action. A missing survey response is passed as undefined.
        logger.debug { "determineAction: $step, $buttonMeta, $surveyResponse" }

        // Serialize step and buttonMeta as JSON strings for safe JavaScript execution
        val jsonStep = try {
            json.encodeToString(NudgeStep.serializer(), step)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val jsonButtonMeta = try {
            json.encodeToString(ButtonMeta.serializer(), buttonMeta)
        } catch (e: Exception) {
            logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }

        val jsResponse = surveyResponse?.toJSONString() ?: "undefined"

        // determineAction returns a JSON-serialized Action
        val actionJsonStr =
            contextManager.evaluateWithResult { jsContext ->
                jsContext.evaluate("globalThis.nudgeActions.determineAction($jsonStep, $jsonButtonMeta, $jsResponse)") as? String
            }

        return actionJsonStr?.let { str ->
            try {
                json.decodeFromString<Action>(str)
            } catch (e: Exception) {
                logger.warn("Failed to deserialize from JSON string: ${e.message}")
                null
            }
        }
    }

    /**
     * Update survey response
     */
    internal fun updateSurveyResponse(variantId: Int, surveyResponse: SurveyResponse?) {
        // A null surveyResponse is sent as undefined; otherwise the response's own toJSONString
        // supplies the literal.
        logger.debug { "updateSurveyResponse: $variantId, $surveyResponse" }
        val jsResponse = surveyResponse?.toJSONString() ?: "undefined"
        contextManager.evaluateAsync("globalThis.nudgeActions.updateSurveyResponse($variantId, $jsResponse)")
    }

    /**
     * Handle link tap
     */
    internal fun handleLinkTap(variantId: Int, stepIndex: Int, url: String?) {
        // A null url is sent as undefined. variantId and stepIndex are spliced in as numbers.
        logger.debug { "handleLinkTap: $variantId, $stepIndex, $url" }
        val jsonUrl =
            url?.let {
                try {
                    json.encodeToString(String.serializer(), it)
                } catch (e: Exception) {
                    logger.warn("Failed to serialize to JSON string: ${e.message}")
                    null
                }
            } ?: "undefined"

        contextManager.evaluateAsync("globalThis.nudgeActions.handleLinkTap($variantId, $stepIndex, $jsonUrl)")
    }

    /**
     * Stop the current debug session
     */
    internal fun stopDebugSession() {
        // Only the engine is told to stop; native overlay and simulation state are left unchanged
        // by this call.
        logger.debug { "stopDebugSession" }
        contextManager.evaluateAsync("globalThis.nudgeActions.stopDebugSession()")
    }

    /**
     * Reset the current debug session state
     */
    internal fun restartDebugSession() {
        // The native simulation context is cleared first, so observers see null before the engine
        // restarts the session.
        logger.debug { "restartDebugSession" }

        // Reset simulation context in native layer
        _simulationContext.value = null

        contextManager.evaluateAsync("globalThis.nudgeActions.restartDebugSession()")
    }

    /**
     * Force trigger a single nudge (for debug sessions)
     */
    internal fun forceTriggerSingleNudge(
        nudge: Nudge,
        triggerEventPayload: TriggerEventPayload,
    ) {
        // Both the nudge and the trigger payload must encode; if either throws, nothing is sent.
        logger.debug { "forceTriggerSingleNudge: $nudge, $triggerEventPayload" }

        val jsonNudge =
            try {
                json.encodeToString(Nudge.serializer(), nudge)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            } ?: return

        val jsonTriggerEventPayload =
            try {
                json.encodeToString(TriggerEventPayload.serializer(), triggerEventPayload)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            } ?: return

        contextManager.evaluateAsync(
            "globalThis.nudgeActions.forceTriggerSingleNudge($jsonNudge, $jsonTriggerEventPayload)",
        )
    }

    /**
     * Send directed trigger for a nudge
     */
    internal fun sendDirectedTrigger(
        nudge: Nudge,
        triggerEventPayload: TriggerEventPayload,
    ) {
        // Follows the same encoding rules as forceTriggerSingleNudge, but calls
        // sendDirectedTrigger on the engine.
        logger.debug { "sendDirectedTrigger: $nudge, $triggerEventPayload" }

        val jsonNudge =
            try {
                json.encodeToString(Nudge.serializer(), nudge)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            } ?: return

        val jsonTriggerEventPayload =
            try {
                json.encodeToString(TriggerEventPayload.serializer(), triggerEventPayload)
            } catch (e: Exception) {
                logger.warn("Failed to serialize to JSON string: ${e.message}")
                null
            } ?: return

        contextManager.evaluateAsync(
            "globalThis.nudgeActions.sendDirectedTrigger($jsonNudge, $jsonTriggerEventPayload)",
        )
    }

    /**
     * Toggle bypass custom throttles
     */
    internal fun toggleBypassCustomThrottles() {
        // Takes no argument, and no native field records the toggle.
        logger.debug { "toggleBypassCustomThrottles" }
        contextManager.evaluateAsync("globalThis.nudgeActions.toggleBypassCustomThrottles()")
    }

    /**
     * Reset and re-register smart interaction triggers
     * Restores the original window callback, resets the detectors and registers the callbacks again
     */
    override fun resetSmartInteractions() {
        // Restoring the original window callback comes first, so a later injection wraps the app's
        // own callback rather than a stale wrapper. The wrapper is not reinstalled here. That
        // happens only through injectSmartInteractionsCallbackIfNeeded, which this class calls
        // from the init fallback and on activity changes. elementTapDetector is shared by all
        // instances through the companion object.
        logger.debug { "resetSmartInteractions" }

        // Clean up existing window callback
        restoreOriginalWindowCallback?.invoke()

        // Reset detection logic
        rageTapDetector.resetState()
        inactiveUserDetector.resetState()
        elementTapDetector.resetState()

        // Re-setup the smart interaction callbacks
        setupSmartInteractionCallbacks()
    }

    /**
     * Setup smart interaction callbacks to communicate with Engagement
     * These callbacks will be passed to the detectors when smart interactions are injected
     */
    private fun setupSmartInteractionCallbacks() {
        // Each detector callback posts to the main looper before evaluating, so messages reach the
        // engine from the main thread whichever thread the detector fires on. Rage taps publish
        // rage_click and inactivity publishes user_inactive. Element taps publish a click event
        // whose target identifier is the element data passed in.
        rageTapDetector.setRageTapCallback { tapCount ->
            logger.debug("Rage tap detected ($tapCount taps)")
            // Send message to Engagement when rage tap is detected
            Handler(Looper.getMainLooper()).post {
                contextManager.evaluateAsync("window.engagement._.messageBus.publish('rage_click')")
            }
        }

        inactiveUserDetector.setInactiveUserCallback {
            // Send message to Engagement when user becomes inactive
            Handler(Looper.getMainLooper()).post {
                contextManager.evaluateAsync("window.engagement._.messageBus.publish('user_inactive')")
            }
        }

        elementTapDetector.setElementTapCallback { elementData: String ->
            // Send message to Engagement when element is tapped
            // Encode the identifier as a JSON string for safe JavaScript execution
            val jsonIdentifier = json.encodeToString(String.serializer(), elementData)
            Handler(Looper.getMainLooper()).post {
                // The identifier was encoded as a JSON string, so quotes inside it cannot end the
                // literal in either the publish payload or the console message.
                contextManager.evaluateAsync(
                    """
                        // Publish a "click" event (not "tap")
                        window.engagement._.messageBus.publish('click', {
                            event: {
                                type: 'click',
                                target: { identifier: $jsonIdentifier }
                            }
                        });

                        console.log('Published click event for identifier: ' + $jsonIdentifier);
                    """,
                )
            }
        }
    }

    /**
     * Inject smart interactions callback into the given activity's window
     * The injection runs after a delay to make sure the Android context is ready
     */
    private fun injectSmartInteractionsCallbackIfNeeded(
        activity: Activity?,
        isRetry: Boolean = false,
    ) {
        // Fall back to the monitor's current activity
        val targetActivity = activity ?: AmplitudeEngagementActivityMonitor.activity

        // If no activity is found even after trying to retrieve from the monitor, log a warning.
        if (targetActivity == null) {
            // Reached only when both the argument and the monitor's activity are null. No retry is
            // scheduled in that case.
            logger.warn("No activity available for smart interactions injection")
            return
        }

        // If this is not a retry, schedule the retry and return immediately.
        if (!isRetry) {
            // Delay the next execution by 1000ms
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // Only this retry installs the wrapper; a first call schedules it and returns.
                    // The retry keeps the activity resolved at scheduling time, even if another
                    // activity becomes current in the meantime.
                    injectSmartInteractionsCallbackIfNeeded(targetActivity, isRetry = true)
                }, 1000, // Schedule after 1 second
            )
            return
        }

        // This code runs inside the delayed execution block.

        val window = targetActivity.window
        // An activity without a window is skipped, and no further retry is scheduled.
        if (window == null) {
            logger.warn("Failed to find window for smart interactions injection")
            return
        }

        // Check if another SDK or we ourselves already injected the callback
        val currentCallback = window.callback
        // A window that is already wrapped is left alone, so taps are not fed to the detectors
        // twice. Otherwise any earlier injection is undone first. That may restore a different
        // activity's window, because the restore step captured the window it wrapped.
        if (currentCallback is SmartInteractionsWindowCallback) {
            // Our wrapper is already in place, no need to re-inject.
            return
        } else {
            // A stale callback from us may be present. Restore it before continuing.
            // This prevents the "wrapper chain" issue.
            restoreOriginalWindowCallback?.invoke()
        }

        // Get the original window callback to wrap it
        val originalCallback = window.callback

        // The callback is read again after the restore step, since restoring can change it. A
        // window with no callback gets no wrapper. When wrapping happens, the restore closure
        // remembers this window and callback and nulls itself after running, so each injection can
        // be undone once.
        if (originalCallback != null) {
            // Create and inject the window callback wrapper
            window.callback =
                SmartInteractionsWindowCallback(originalCallback) { tapData ->
                    rageTapDetector.handleTap(tapData)
                    // Every tap goes to all three detectors: the rage detector receives it, the
                    // inactivity timer restarts, and the element detector receives the same tap
                    // data.
                    inactiveUserDetector.startOrRestartInactivityDetector()
                    elementTapDetector.handleTap(tapData)
                }

            // Remember how to put the original callback back
            restoreOriginalWindowCallback = {
                window.callback = originalCallback
                restoreOriginalWindowCallback = null
            }
            logger.debug("Injected smart interactions window callback successfully")
        }
    }

    /**
     * Shared by every instance. All instances feed and reset the same element tap detector and log
     * through one logger, and each constructor calls enable on that logger with its own level.
     */
    companion object {
        internal val elementTapDetector by lazy { ElementTapDetector() }
        internal val logger: AmplitudeLogger = DefaultLogger()
    }
}
