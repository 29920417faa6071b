/*
 * Shows one nudge in the current activity by adding a ComposeView to that activity's root view,
 * and follows activity changes by unmounting from the old activity and mounting into the new one.
 * mount builds the composition with the engagement, this manager, a keyboard-restore host and the
 * animation coordinator provided as composition locals, then adds the view on the main thread,
 * waiting for the root view to attach to a window if needed. unmount removes the view and restores
 * the host's accessibility state. dispose does the same and also releases the activity,
 * subscribers and listeners, after which mount only logs a warning.
 */
package com.amplitude.android.engagement.ui

import android.app.Activity
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import com.amplitude.android.engagement.ActivityMonitor
import com.amplitude.android.engagement.ActivityMonitorListener
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.ui.anchoring.findViewsWithSelector
import com.amplitude.android.engagement.ui.formfactors.AnimationCoordinator
import com.amplitude.android.engagement.ui.formfactors.LocalAnimationCoordinator
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.android.engagement.util.AmplitudeLifecycleOwner
import java.lang.ref.WeakReference

/**
 * Holds the state of one nudge across activity changes. stepIndex is public and mutable and is
 * read when the content composes, so setting it before mount chooses the step that is shown.
 */
@Suppress("LongParameterList")
class NudgeViewManager(
    private val activityMonitor: ActivityMonitor,
    private val engagement: AmplitudeEngagementImpl,
    private val nudge: Nudge,
    var stepIndex: Int = 0,
    private val nudgeTheme: Theme?,
    private val carouselNavigationController: CarouselNavigationController? = null,
    surveyResponses: Map<String, SurveyResponse> = emptyMap(),
) {
    /**
     * Given to the composition through LocalAnimationCoordinator. unmount resets only its
     * in-flight state, while dispose clears its animations.
     */
    internal val animationCoordinator = AnimationCoordinator()

    /**
     * Copied from the constructor argument in init, so changes made here never reach the caller's
     * map. surveyResponses returns this same mutable instance, where the survey state stores answers.
     */
    private val mutableSurveyResponses: MutableMap<String, SurveyResponse>
    val surveyResponses: MutableMap<String, SurveyResponse>
        get() = mutableSurveyResponses
    /**
     * Weak, so this manager does not keep a finished activity alive. activity becomes null once
     * the reference is cleared or collected, and mount then returns without adding anything.
     */
    private var activityWeakReference: WeakReference<Activity>? = null

    private val activity: Activity?
        get() = activityWeakReference?.get()

    /**
     * Set only while mount waits for the root view to attach. Calling it removes that pending
     * attach listener.
     */
    private var removeOnAttachStateChangeListener: (() -> Unit)? = null
    private var nudgeView: ComposeView? = null
    private var rootView: ViewGroup? = null
    /**
     * Callbacks added by onRepositionNudges and run in order by repositionNudges.
     */
    private val repositionSubscribers = mutableListOf<() -> Unit>()

    private var disposed = false

    /**
     * Holds the content view's importantForAccessibility from before the mask hid it. Null means
     * no snapshot is held.
     */
    private var hostContentImportantForAccessibility: Int? = null

    /**
     * Counter that mount increments when a text input had focus before the remount.
     * clearRestoreTrigger sets it back to 0.
     */
    internal val restoreKeyboardTrigger = mutableStateOf(0)
    internal val focusedTextBlockId = mutableStateOf<String?>(null)
    /**
     * Set when a text block gains focus and consumed by the next mount, so one focus leads to at
     * most one restore signal.
     */
    private var textInputHadFocusBeforeRecreate = false

    /**
     * Built again each time the content composes. Its callbacks and state objects are this
     * manager's own, so the host and the manager see the same values.
     */
    private fun getKeyboardRestoreHost() =
        KeyboardRestoreHost(
            { blockId -> onTextInputFocusGained(blockId) },
            restoreKeyboardTrigger,
            focusedTextBlockId,
            { clearRestoreTrigger() },
        )

    internal fun onTextInputFocusGained(blockId: String) {
        focusedTextBlockId.value = blockId
        textInputHadFocusBeforeRecreate = true
    }

    internal fun clearRestoreTrigger() {
        restoreKeyboardTrigger.value = 0
    }

    /**
     * Sync the host app's content view [android.view.View.importantForAccessibility]
     * with the mask state. While a mask is shown, the content view is set to
     * IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS so host views are hidden from
     * accessibility services, and the nudge view announces a window state change.
     * When the mask goes away, the original value is restored.
     *
     * The pre-mask value is snapshotted on the first hide call and cleared on every
     * show call, so the next hide call snapshots from a known baseline.
     */
    internal fun updateTalkBackStateForNudgeMask(isShowingMask: Boolean) {
        // Without an activity there is no content view to change. On hide the snapshot is still
        // dropped, so it is never applied to a later activity's content view.
        val contentView =
            activity
                ?.findViewById<View>(android.R.id.content)
                ?: run {
                    if (!isShowingMask) hostContentImportantForAccessibility = null
                    return
                }
        if (isShowingMask) {
            // Only the first show takes a snapshot, so repeated shows never record the already-set
            // NO_HIDE_DESCENDANTS value as the original.
            if (hostContentImportantForAccessibility == null) {
                hostContentImportantForAccessibility = contentView.importantForAccessibility
            }
            contentView.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            // The pane title and the window-state-changed event tell accessibility services that
            // the nudge is now the visible pane.
            nudgeView?.let { nudgeView ->
                ViewCompat.setAccessibilityPaneTitle(nudgeView, "")
                nudgeView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            }
        } else {
            // With no snapshot, the content view keeps whatever value it has.
            hostContentImportantForAccessibility?.let { original ->
                contentView.importantForAccessibility = original
            }
            hostContentImportantForAccessibility = null
        }
    }

    private val activityMonitorListener =
        object : ActivityMonitorListener {
            // unmount must run before the reference is replaced, because it reads the old rootView
            // and nudgeView and restores accessibility on the old activity's content view.
            override fun onActivityChanged(activity: Activity) {
                AmplitudeEngagementImpl.logger.debug { "NudgeViewManager -- activity changed: ${activity.localClassName}" }
                unmount()
                activityWeakReference = WeakReference(activity)
                mount()
            }
        }

    init {
        mutableSurveyResponses = surveyResponses.toMutableMap()
        // Takes the activity that is current at construction, if any. Nothing is shown until mount
        // is called.
        activityWeakReference = activityMonitor.activity?.let { WeakReference(it) }
        activityMonitor.subscribe(activityMonitorListener)
    }

    fun mount() {
        if (disposed) {
            AmplitudeEngagementImpl.logger.warn("NudgeViewManager used after being disposed")
            return
        }

        // Returns quietly when the activity has gone, so no view is created.
        val currentActivity = activity ?: return
        val currentRootView = findRootViewForActivity(currentActivity)

        // Signal a previously focused text input to restore the keyboard after recreation
        if (textInputHadFocusBeforeRecreate) {
            // For example, 0 becomes 1. The flag is then cleared, so a later mount with no new
            // focus does not bump the counter again.
            restoreKeyboardTrigger.value = restoreKeyboardTrigger.value + 1
            textInputHadFocusBeforeRecreate = false
        }

        // The lambda runs when the view composes, not here, so stepIndex and a fresh
        // keyboard-restore host are read at composition time.
        val provider: @Composable () -> Unit = {
            CompositionLocalProvider(LocalEngagement provides engagement) {
                CompositionLocalProvider(LocalNudgeViewManager provides this) {
                    CompositionLocalProvider(LocalKeyboardRestoreHost provides getKeyboardRestoreHost()) {
                        CompositionLocalProvider(LocalAnimationCoordinator provides animationCoordinator) {
                            NudgeTheme(nudgeTheme) {
                                // Both views get close as their close callback, so closing the
                                // nudge tells the engagement and ends this manager for good.
                                if (nudge.isCarousel) {
                                    CarouselNudgeView(
                                        nudge,
                                        stepIndex,
                                        carouselNavigationController,
                                        { close() },
                                    )
                                } else {
                                    NudgeView(
                                        nudge,
                                        stepIndex,
                                        { close() },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Dispose any previously added Nudge View
        unmount()

        val nudgeView =
            ComposeView(currentActivity).apply {
                setContent(provider)
            }

        // attach the Lifecycle to the root view
        AmplitudeLifecycleOwner(currentRootView, currentActivity).attach()

        // A root view that is not yet on a window gets the add deferred to its attach callback.
        // The wrapper stored below lets unmount, dispose or the posted add remove that listener.
        if (!currentRootView.isAttachedToWindow) {
            val attachListener =
                object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        addNudgeViewToRootView(currentRootView, nudgeView)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                    }
                }

            removeOnAttachStateChangeListener = {
                currentRootView.removeOnAttachStateChangeListener(
                    attachListener,
                )
            }

            AmplitudeEngagementImpl.logger.debug { "NudgeViewManager -- root view not attached to window, waiting to attach" }
            currentRootView.addOnAttachStateChangeListener(attachListener)
        } else {
            addNudgeViewToRootView(currentRootView, nudgeView)
        }
    }

    /**
     * The add is always posted to the main looper, so it runs later even when called on the main
     * thread. The rootView and nudgeView fields are set at once, so an unmount, dispose or newer
     * mount before the posted block runs stops that block from adding the view.
     */
    fun addNudgeViewToRootView(
        rootView: ViewGroup,
        nudgeView: ComposeView,
    ) {
        val mainHandler = Handler(Looper.getMainLooper())
        this.rootView = rootView
        this.nudgeView = nudgeView
        mainHandler.post {
            if (disposed || this.nudgeView !== nudgeView) return@post
            AmplitudeEngagementImpl.logger.debug { "NudgeViewManager -- adding nudge view to root view $rootView" }
            rootView.addView(nudgeView)
            // Clean up the listener if we had one for the attaching case
            removeOnAttachStateChangeListener?.invoke()
            removeOnAttachStateChangeListener = null
        }
    }

    /**
     * Runs every registered callback synchronously, in the order it was registered.
     */
    fun repositionNudges() {
        AmplitudeEngagementImpl.logger.debug("Repositioning Nudges")
        repositionSubscribers.forEach { it.invoke() }
    }

    /**
     * Returns an unsubscribe function that removes this exact block. Registering the same lambda
     * twice adds it twice, and each unsubscribe call removes one occurrence.
     */
    fun onRepositionNudges(block: () -> Unit): () -> Unit {
        repositionSubscribers.add(block)
        return {
            repositionSubscribers.remove(block)
        }
    }

    /**
     * Returns an empty list when no activity is held or the selector lookup gives null.
     */
    suspend fun findViewsWithSelector(selector: String): List<Rect> {
        val currentActivity = activity ?: return emptyList()

        return currentActivity.findViewsWithSelector(selector) ?: emptyList()
    }

    /**
     * The user closed the nudge on screen: the JS core is told it was dismissed, and this manager
     * leaves the engagement's maps (unless a newer render replaced it there) before it is disposed.
     */
    internal fun close() {
        engagement.dismissNudge(nudge)
        engagement.activeNudgeViewManagers.remove(nudge.variantId, this)
        carouselNavigationController?.let { engagement.carouselNavigationControllers.remove(nudge.variantId, it) }
        dispose()
    }

    /**
     * A second call only logs a warning, so calling dispose more than once leaves the state
     * unchanged.
     */
    fun dispose() {
        if (disposed) {
            AmplitudeEngagementImpl.logger.warn("NudgeViewManager#dispose -- already disposed! variantId=${nudge.variantId}")
            return
        }

        AmplitudeEngagementImpl.logger.debug {
            "NudgeViewManager#dispose -- cleaning up nudge resources for variantId=${nudge.variantId}"
        }

        // unmount runs first, while the activity is still held, so the host content view's
        // accessibility value can still be restored.
        unmount()
        animationCoordinator.clearAnimations()
        activityWeakReference?.clear()
        activityWeakReference = null
        rootView = null
        nudgeView = null
        repositionSubscribers.clear()
        textInputHadFocusBeforeRecreate = false
        focusedTextBlockId.value = null
        activityMonitor.unsubscribe(activityMonitorListener)
        removeOnAttachStateChangeListener?.invoke()
        removeOnAttachStateChangeListener = null
        disposed = true
    }

    /**
     * With nothing mounted, this only removes any pending attach listener, drops the accessibility
     * snapshot and resets in-flight animations.
     */
    internal fun unmount() {
        removeOnAttachStateChangeListener?.invoke()
        removeOnAttachStateChangeListener = null

        nudgeView?.let { view ->
            AmplitudeEngagementImpl.logger.debug {
                "NudgeViewManager#unmounting -- variantId=${nudge.variantId} " +
                    "nudgeView.isAttachedToWindow=${view.isAttachedToWindow} " +
                    "rootView.isAttachedToWindow=${rootView?.isAttachedToWindow ?: false}"
            }

            rootView?.removeView(view)
            nudgeView = null
            rootView = null
        }

        // Clear the mask state so a future mount doesn't inherit the host
        // content's hidden accessibility state.
        updateTalkBackStateForNudgeMask(false)
        // Unlike dispose(), only the coordinator's in-flight state is reset here.
        animationCoordinator.resetInFlightOnly()
    }
}
