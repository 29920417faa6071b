/*
 * Keeps a draggable floating debug button, drawn with Compose, on top of the current activity's
 * window, and opens a bottom-sheet debug menu from it. show() and hide() add or remove one
 * ComposeView on the activity's decor view. While the overlay is visible, the activity-monitor
 * listener moves the view to each new activity, rebuilding it when its context differs. The
 * position lives in lastKnownX and lastKnownY across drags, layout changes and rebuilds, and is
 * clamped to the decor view's bounds. The menu-open flag and the bug-report dialog state are kept
 * on the manager so a rebuilt view inherits them, and an optional coroutine timer periodically
 * asks the engagement object to reposition pin nudges.
 */
package com.amplitude.android.engagement.ui.debug

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import com.amplitude.android.engagement.ActivityMonitorListener
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.R
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme
import com.amplitude.android.engagement.util.debug.DebugLogsCaptureCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.max

internal class DebugOverlayManager(private val engagement: AmplitudeEngagementImpl) {
    companion object {
        /**
         * Fallback width and height of the button in dp, multiplied by screen density when the
         * overlay has not been measured yet.
         */
        private const val BUTTON_CONTAINER_SIZE_DP = 66f
    }
    /**
     * True between show() and hide(); activity changes are ignored while it is false.
     */
    private var isVisible = false
    /**
     * Copy of the composable's menu flag, read as the initial value when a new ComposeView is
     * built so an open menu stays open after a rebuild.
     */
    private var showMenuState = false
    private var composeView: ComposeView? = null
    private var attachedDecorView: ViewGroup? = null
    /**
     * Last overlay position in pixels. While either value is null, attachToDecorView uses the
     * default bottom-centre placement instead.
     */
    private var lastKnownX: Float? = null
    private var lastKnownY: Float? = null
    /**
     * The running repeat job, or null when the timer is stopped.
     */
    private var pinRepositionTimer: Job? = null
    private val pinRepositionInterval = 5000L // 5 seconds
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Runs on every layout change of the tracked decor view and re-clamps the button. Posting
     * defers the work until the current layout pass has finished, so the widths and heights it
     * reads are final.
     */
    private val decorViewLayoutChangeListener =
        View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val view = composeView ?: return@OnLayoutChangeListener
            val decorView = attachedDecorView ?: return@OnLayoutChangeListener
            view.post { repositionDebugButtonIfNeeded(view, decorView) }
        }

    private val activityMonitorListener =
        object : ActivityMonitorListener {
            // The view work goes through runOnUiThread because views may only be changed on the
            // main thread.
            override fun onActivityChanged(activity: Activity) {
                if (!isVisible) return
                activity.runOnUiThread {
                    recreateComposeViewIfNeeded(activity)
                    composeView?.let { view -> attachToDecorView(view, activity.window.decorView as ViewGroup) }
                }
            }
        }

    init {
        AmplitudeEngagementActivityMonitor.subscribe(activityMonitorListener)
    }

    /**
     * Any earlier job is cancelled first, so repeated calls from show() and the menu toggle never
     * leave two timers running. The first reposition happens 5000 ms after the start, then every
     * 5000 ms.
     */
    fun startPinRepositionTimer() {
        pinRepositionTimer?.cancel()
        pinRepositionTimer =
            coroutineScope.launch {
                while (isActive) {
                    delay(pinRepositionInterval)
                    // Skips the call if the job was cancelled during the wait.
                    if (isActive) {
                        engagement.repositionPinNudges()
                    }
                }
            }
    }

    fun stopPinRepositionTimer() {
        pinRepositionTimer?.cancel()
        pinRepositionTimer = null
    }

    /**
     * Shared with the menu through composition locals and kept on the manager so it outlives a
     * rebuilt ComposeView.
     */
    private val supportOverlayState = mutableStateOf(DebugSupportOverlay.None)
    private val bugReportState = DebugBugReportUnsavedState()

    /**
     * Reduces the simulation to one status for the button. It returns ERROR when there is no
     * context or no simulated nudge; otherwise it returns the first non-SUCCESS result among the
     * limit, trigger and throttle checks, in that order. For example, limit SUCCESS, trigger
     * WARNING and throttle ERROR give WARNING, because list order decides the result, not
     * severity.
     */
    private fun getButtonStatus(simulationContext: SimulationContext?): DebugStatus {
        if (simulationContext == null) return DebugStatus.ERROR

        val simulatedNudge = simulationContext.simulatedNudge ?: return DebugStatus.ERROR
        // The nudge counts as active when a view manager is registered under its variant id.
        val isActive =
            engagement.activeNudgeViewManagers.containsKey(simulatedNudge.variantId)

        val statuses =
            listOf(
                LimitView.getStatus(simulationContext, isActive),
                TriggerView.getStatus(simulationContext),
                ThrottleView.getStatus(
                    simulationContext,
                    isActive,
                    simulationContext.bypassCustomThrottles,
                ),
            )
        return statuses.firstOrNull { it != DebugStatus.SUCCESS } ?: DebugStatus.SUCCESS
    }

    private fun getStatusColor(status: DebugStatus): Color =
        when (status) {
            DebugStatus.SUCCESS -> DebugTheme.analyticsCorePrimaryBase
            // WARNING and INFO share the notice colour.
            DebugStatus.WARNING -> DebugTheme.alertNoticeBase
            DebugStatus.INFO -> DebugTheme.alertNoticeBase
            DebugStatus.ERROR -> DebugTheme.alertErrorBase
        }

    /**
     * Returns silently when there is no current activity. Log capture is switched on before the
     * view is attached.
     */
    fun show() {
        val activity = AmplitudeEngagementActivityMonitor.getActivity() ?: return

        activity.runOnUiThread {
            DebugLogsCaptureCoordinator.setAllCapturing(true)

            isVisible = true
            recreateComposeViewIfNeeded(activity)

            val view = composeView ?: return@runOnUiThread
            val decorView = activity.window.decorView as? ViewGroup ?: return@runOnUiThread

            attachToDecorView(view, decorView)

            // The timer restarts only when the stored flag is exactly true; missing storage or a
            // missing key leaves it off.
            if (engagement.localStorage?.getBoolean("debug_pinReposition") == true) {
                startPinRepositionTimer()
            }
        }
    }

    fun hide() {
        // The flag, the timer and log capture are reset before the activity lookup, so they are
        // cleared even when no activity is available.
        isVisible = false
        stopPinRepositionTimer()
        DebugLogsCaptureCoordinator.setAllCapturing(false)
        val activity = AmplitudeEngagementActivityMonitor.getActivity() ?: return

        activity.runOnUiThread {
            // The position is saved before removal so the next show() restores it.
            composeView?.let { view ->
                rememberOverlayPosition(view)
                (view.parent as? ViewGroup)?.removeView(view)
            }
            detachDecorViewListener()
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    private fun createComposeView(activity: Activity): ComposeView {
        val view = ComposeView(activity)
        view.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        // The high elevation draws the overlay above its sibling views in the decor view.
        view.elevation = 100f

        view.setContent {
            // Seeded from showMenuState so a rebuilt view reopens the menu if it was open.
            var showDebugMenu by remember { mutableStateOf(showMenuState) }
            var lastShowDebugMenu by remember { mutableStateOf(showDebugMenu) }
            var repositionPinsPeriodically by remember { mutableStateOf(engagement.localStorage?.getBoolean("debug_pinReposition") ?: false) }
            // Keep the menu state on the manager so it survives recreating the view
            SideEffect {
                if (lastShowDebugMenu != showDebugMenu) {
                    lastShowDebugMenu = showDebugMenu
                    showMenuState = showDebugMenu
                }
            }

            // Recomposes whenever the simulation context flow emits, which recomputes the status
            // and its colour.
            val simulationContext by engagement.simulationContext.collectAsState()
            val currentStatus = getButtonStatus(simulationContext)
            val currentStatusColor = getStatusColor(currentStatus)

            // A drag moves the View itself by changing its x and y. The position is saved only
            // when the drag ends, and it is not clamped while the drag is in progress.
            val elementModifier =
                Modifier.pointerInput(Unit) {
                    detectDragGestures(
                        onDragEnd = { rememberOverlayPosition(view) },
                    ) { change, dragAmount ->
                        change.consume()
                        view.x += dragAmount.x
                        view.y += dragAmount.y
                    }
                }
            val onToggleDebugMenu =
                remember(showDebugMenu) {
                    { showDebugMenu = !showDebugMenu }
                }

            FloatingDebugButton(
                statusColor = currentStatusColor,
                debugStatus = currentStatus,
                modifier = elementModifier,
                onToggleDebugMenu = onToggleDebugMenu,
            )

            if (showDebugMenu) {
                // confirmValueChange returns false for a hide request while the report has unsaved
                // text, which keeps the sheet open and raises the confirmation dialog instead. For
                // example, swiping the sheet down with a draft leaves it open and shows the
                // dialog.
                val debugSheetState =
                    rememberModalBottomSheetState(
                        skipPartiallyExpanded = true,
                        confirmValueChange =
                            remember(bugReportState) {
                                { sheetValue: SheetValue ->
                                    if (sheetValue == SheetValue.Hidden && bugReportState.hasUnsavedText) {
                                        bugReportState.showCloseForSheetDismiss = true
                                        false
                                    } else {
                                        true
                                    }
                                }
                            },
                    )

                // Handles an outside tap or back press. With unsaved text, the close is queued as
                // pendingAfterClose and the dialog is shown; otherwise the menu closes at once.
                val onDismissDebugMenu =
                    remember(bugReportState) {
                        {
                            if (bugReportState.hasUnsavedText) {
                                bugReportState.pendingAfterClose = { showDebugMenu = false }
                                bugReportState.showCloseForSheetDismiss = true
                            } else {
                                showDebugMenu = false
                            }
                        }
                    }

                // Uses the same deferral, but the queued action also restarts the debug session
                // (true) or stops it (false) after closing the menu.
                val onEndOrLeaveEditableSession =
                    remember(bugReportState) {
                        { restartSimulation: Boolean ->
                            if (bugReportState.hasUnsavedText) {
                                bugReportState.pendingAfterClose = {
                                    showDebugMenu = false
                                    if (restartSimulation) {
                                        engagement.restartDebugSession()
                                    } else {
                                        engagement.stopDebugSession()
                                    }
                                }
                                bugReportState.showCloseForSheetDismiss = true
                            } else {
                                showDebugMenu = false
                                if (restartSimulation) {
                                    engagement.restartDebugSession()
                                } else {
                                    engagement.stopDebugSession()
                                }
                            }
                        }
                    }

                val onCloseMenuPress = remember(bugReportState) {
                    {
                        if (bugReportState.hasUnsavedText) {
                            bugReportState.pendingAfterClose = { showDebugMenu = false }
                            bugReportState.showCloseForSheetDismiss = true
                        } else {
                            showDebugMenu = false
                        }
                    }
                }

                // Stores the choice under the same key that show() reads, and starts or stops the
                // timer immediately.
                val onRepositionToggle: (Boolean) -> Unit = { enabled ->
                    repositionPinsPeriodically = enabled
                    engagement.localStorage?.setBoolean("debug_pinReposition", enabled)
                    if (enabled) {
                        startPinRepositionTimer()
                    } else {
                        stopPinRepositionTimer()
                    }
                }

                Box(contentAlignment = Alignment.TopStart) {
                    ModalBottomSheet(
                        onDismissRequest = onDismissDebugMenu,
                        sheetState = debugSheetState,
                        containerColor = DebugTheme.modalBackground,
                    ) {
                        CompositionLocalProvider(
                            LocalDebugBugReportUnsavedState provides bugReportState,
                            LocalDebugSupportOverlayState provides supportOverlayState,
                        ) {
                            DebugMenuView(
                                engagement = engagement,
                                onClose = onEndOrLeaveEditableSession,
                                onDismiss = onCloseMenuPress,
                                repositionPinsPeriodically = repositionPinsPeriodically,
                                onPinRepositionToggleChanged = onRepositionToggle,
                            )
                        }
                    }

                    // Shown while the flag is set. The sheet veto and the dismiss, close and
                    // end-session handlers all set it.
                    if (bugReportState.showCloseForSheetDismiss) {
                        // Dismissing the dialog only hides it; the queued action and the draft
                        // flag are left as they are.
                        val onDismissConfirm =
                            remember(bugReportState) {
                                { bugReportState.showCloseForSheetDismiss = false }
                            }
                        // The confirm button clears the unsaved flag and runs the queued action.
                        // When nothing was queued, as after a swipe veto, it just closes the menu.
                        val onDiscardAndClose =
                            remember(bugReportState, showDebugMenu) {
                                {
                                    bugReportState.showCloseForSheetDismiss = false
                                    bugReportState.hasUnsavedText = false
                                    // The action is taken and cleared before it is invoked, so it
                                    // runs at most once.
                                    val pendingAfterClose = bugReportState.pendingAfterClose
                                    bugReportState.pendingAfterClose = null
                                    if (pendingAfterClose != null) {
                                        pendingAfterClose()
                                    } else {
                                        showDebugMenu = false
                                    }
                                }
                            }
                        // Like onDismissConfirm, this only hides the dialog and leaves any queued
                        // action in place.
                        val onKeepEditing =
                            remember(bugReportState) {
                                { bugReportState.showCloseForSheetDismiss = false }
                            }

                        AlertDialog(
                            onDismissRequest = onDismissConfirm,
                            confirmButton = {
                                TextButton(onClick = onDiscardAndClose) {
                                    Text(text = stringResource(R.string.amp_keep_editing_ok))
                                }
                            },
                            dismissButton = {
                                TextButton(onClick = onKeepEditing) {
                                    Text(text = stringResource(R.string.amp_cancel))
                                }
                            },
                            title = { Text(text = "Are you sure you want to close?") },
                            text = { Text(text = stringResource(R.string.amp_discard_message)) },
                        )
                    }
                }
            }
        }

        return view
    }

    /**
     * The view is moved only when its parent differs, and the layout listener is re-registered
     * only when the decor view changes, so repeated calls for the same activity add nothing twice.
     * Positioning is posted so that it runs after the overlay has been measured.
     */
    private fun attachToDecorView(
        overlayView: ComposeView,
        decorView: ViewGroup,
    ) {
        if (overlayView.parent !== decorView) {
            (overlayView.parent as? ViewGroup)?.removeView(overlayView)
            decorView.addView(overlayView)
        }
        if (attachedDecorView !== decorView) {
            detachDecorViewListener()
            decorView.addOnLayoutChangeListener(decorViewLayoutChangeListener)
            attachedDecorView = decorView
        }

        overlayView.post {
            val savedX = lastKnownX
            val savedY = lastKnownY
            if (savedX != null && savedY != null) {
                overlayView.x = savedX
                overlayView.y = savedY
            } else {
                // The default places the button horizontally centred with its bottom 150 px above
                // the decor view's bottom. For example, a 1080x2000 decor view and a 180x180
                // overlay give x=450 and y=1670.
                overlayView.x = (decorView.width - overlayView.width) / 2f
                overlayView.y = decorView.height - overlayView.height - 150f
            }
            repositionDebugButtonIfNeeded(overlayView, decorView)
        }
    }

    /**
     * Stops callbacks from the previously tracked decor view once the overlay leaves it.
     */
    private fun detachDecorViewListener() {
        attachedDecorView?.removeOnLayoutChangeListener(decorViewLayoutChangeListener)
        attachedDecorView = null
    }

    private fun repositionDebugButtonIfNeeded(
        overlayView: ComposeView,
        decorView: ViewGroup,
    ) {
        // Skips work until the decor view has a size; clamping against zero would push the button
        // into the corner.
        if (decorView.width == 0 || decorView.height == 0) return

        // An unmeasured overlay is treated as a square of 66 dp. At density 3 that is 198 px, so a
        // 1080 px wide decor view gives maxX = 882. When the overlay is larger than the decor
        // view, max keeps the range at 0.
        val buttonContainerSizePx = BUTTON_CONTAINER_SIZE_DP * overlayView.resources.displayMetrics.density
        val viewWidth = if (overlayView.width > 0) overlayView.width.toFloat() else buttonContainerSizePx
        val viewHeight = if (overlayView.height > 0) overlayView.height.toFloat() else buttonContainerSizePx
        val maxX = max(0f, decorView.width.toFloat() - viewWidth)
        val maxY = max(0f, decorView.height.toFloat() - viewHeight)
        overlayView.x = overlayView.x.coerceIn(0f, maxX)
        overlayView.y = overlayView.y.coerceIn(0f, maxY)
        // The clamped position is saved so later restores start from a point inside the bounds.
        rememberOverlayPosition(overlayView)
    }

    /**
     * Rebuilds the view when there is none or when it belongs to another activity, since a
     * ComposeView is created with that activity as its context. The position is saved first and
     * the old view leaves its window. The pending dialog state is reset, while hasUnsavedText is
     * kept.
     */
    private fun recreateComposeViewIfNeeded(activity: Activity) {
        val view = composeView
        if (view == null || view.context !== activity) {
            if (view != null) {
                rememberOverlayPosition(view)
                (view.parent as? ViewGroup)?.removeView(view)
            }
            bugReportState.showCloseForSheetDismiss = false
            bugReportState.pendingAfterClose = null
            composeView = createComposeView(activity)
        }
    }

    /**
     * Saves the view's x and y, in pixels relative to its parent.
     */
    private fun rememberOverlayPosition(overlayView: View) {
        lastKnownX = overlayView.x
        lastKnownY = overlayView.y
    }
}
