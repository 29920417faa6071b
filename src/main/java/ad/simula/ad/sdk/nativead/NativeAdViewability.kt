/*
 * Measures how much of a composable lies inside the host view's visible window frame and feeds
 * that into impression detection. Each global layout stores the latest coordinates in shared state
 * and, if a ratio callback is set, reports the current visible fraction. A launched effect keyed
 * on enabled, threshold and duration runs observeVisibility each time the lifecycle reaches
 * RESUMED. It hands observeVisibility the shared coordinates, the scratch buffers, the latest
 * callbacks and one impressed flag.
 */
package ad.simula.ad.sdk.nativead

import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

/**
 * Tracks how much of the ad container is on screen. While [enabled] and the lifecycle is
 * resumed, visibility is observed against [thresholdFraction] and [minVisibleMillis] and
 * reported through [onImpression]. [onVisibilityRatio] receives the visible fraction on every
 * global layout of the composable.
 */
fun Modifier.trackNativeAdViewability(
  enabled: Boolean,
  thresholdFraction: Float = 0.5f,
  minVisibleMillis: Long = 1000L,
  onVisibilityRatio: ((Float) -> Unit)? = null,
  onImpression: (ViewabilityStats) -> Unit,
): Modifier = composed {
  // Holding the callbacks in updated state lets the long-running effect always read the newest
  // lambdas without restarting when callers pass new ones.
  val currentOnImpression = rememberUpdatedState(onImpression)
  val currentOnVisibility = rememberUpdatedState(onVisibilityRatio)
  // The composable's latest layout coordinates. Null until first layout.
  val coords = remember { mutableStateOf<LayoutCoordinates?>(null) }
  val lifecycleOwner = LocalLifecycleOwner.current
  val view = LocalView.current
  // Scratch buffers for getLocationOnScreen/getWindowVisibleDisplayFrame, `remember`ed so each
  // visibility computation reuses them instead of allocating.
  val hostLoc = remember { IntArray(2) }
  val windowRect = remember { Rect() }
  // Changing any key cancels the running observation and starts a fresh one, with a new impressed
  // flag.
  LaunchedEffect(enabled, thresholdFraction, minVisibleMillis) {
    if (enabled) {
      // Created outside repeatOnLifecycle, so the flag survives pause and resume cycles within one
      // effect run and is only renewed when the effect restarts.
      val impressed = AtomicBoolean(false)
      // The block is cancelled whenever the lifecycle drops below RESUMED and launched again on
      // the next resume.
      lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        observeVisibility(
          impressed = impressed,
          thresholdFraction = thresholdFraction,
          minVisibleMillis = minVisibleMillis,
          coords = coords,
          view = view,
          hostLoc = hostLoc,
          windowRect = windowRect,
          currentOnVisibility = currentOnVisibility,
          currentOnImpression = currentOnImpression,
        )
      }
    }
  }
  // When no ratio callback is set, the safe call skips the whole call, so the fraction is not
  // computed on layout.
  onGloballyPositioned { layoutCoordinates ->
    coords.value = layoutCoordinates
    currentOnVisibility.value?.invoke(visibleFraction(layoutCoordinates, view, hostLoc, windowRect))
  }
}

/**
 * Samples the visible fraction every [ViewabilityDwell.SAMPLE_INTERVAL_MS] until the dwell is
 * reached, then marks [impressed] and reports the stats once. Returns at once when already
 * impressed; a cancelled run (lifecycle below RESUMED) starts its dwell afresh.
 */
internal suspend fun observeVisibility(
  impressed: AtomicBoolean,
  thresholdFraction: Float,
  minVisibleMillis: Long,
  coords: MutableState<LayoutCoordinates?>,
  view: View,
  hostLoc: IntArray,
  windowRect: Rect,
  currentOnVisibility: State<((Float) -> Unit)?>,
  currentOnImpression: State<(ViewabilityStats) -> Unit>,
) {
  if (impressed.get()) return
  val dwell = ViewabilityDwell(thresholdFraction, minVisibleMillis)
  val startMs = SystemClock.uptimeMillis()
  var lastMs = startMs
  var timeToViewableMs = -1L
  var peak = 0f
  var sum = 0f
  var samples = 0
  var totalVisibleMs = 0L
  while (true) {
    val now = SystemClock.uptimeMillis()
    val fraction = coords.value?.let { visibleFraction(it, view, hostLoc, windowRect) } ?: 0f
    currentOnVisibility.value?.invoke(fraction)
    if (fraction > 0f) totalVisibleMs += now - lastMs
    lastMs = now
    if (timeToViewableMs < 0 && fraction >= thresholdFraction) timeToViewableMs = now - startMs
    peak = maxOf(peak, fraction)
    sum += fraction
    samples++
    if (dwell.sample(fraction, now)) {
      impressed.set(true)
      currentOnImpression.value(ViewabilityStats(timeToViewableMs, peak, sum / samples, totalVisibleMs))
      return
    }
    delay(ViewabilityDwell.SAMPLE_INTERVAL_MS)
  }
}

/**
 * Computes the fraction (0..1) of [coords] that lies within [host]'s visible window frame.
 */
private fun visibleFraction(
  coords: LayoutCoordinates,
  host: View,
  hostLoc: IntArray,
  window: Rect,
): Float {
  // Detached or zero-size content counts as invisible, which also keeps the final division from
  // dividing by zero.
  if (!coords.isAttached) return 0f
  val width = coords.size.width
  val height = coords.size.height
  if (width == 0 || height == 0) return 0f
  host.getLocationOnScreen(hostLoc)
  // The position is relative to the Compose root, so the host view's screen location is added to
  // get screen coordinates.
  val rootPos = coords.positionInRoot()
  val left = hostLoc[0] + rootPos.x
  val top = hostLoc[1] + rootPos.y
  val right = left + width
  val bottom = top + height
  // The visible display frame is in screen coordinates, matching the ad's rectangle built above.
  host.getWindowVisibleDisplayFrame(window)
  // Clamping each edge to the frame gives the intersection, e.g. a 100x200 ad with top 900 and
  // frame bottom 1000 keeps 100x100.
  val visibleLeft = left.coerceAtLeast(window.left.toFloat())
  val visibleTop = top.coerceAtLeast(window.top.toFloat())
  val visibleRight = right.coerceAtMost(window.right.toFloat())
  val visibleBottom = bottom.coerceAtMost(window.bottom.toFloat())
  // Without overlap the edges cross, so negative extents are clamped to zero area.
  val visibleWidth = (visibleRight - visibleLeft).coerceAtLeast(0f)
  val visibleHeight = (visibleBottom - visibleTop).coerceAtLeast(0f)
  val visibleArea = visibleWidth * visibleHeight
  val totalArea = width.toFloat() * height.toFloat()
  // In the example above, 10000 / 20000 gives 0.5.
  return (visibleArea / totalArea).coerceIn(0f, 1f)
}
