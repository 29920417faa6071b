/*
 * Moves the scroll position at once by a drag delta, with no animation.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapScrollPosition(
    scrollPosition: Animatable<Float, AnimationVector1D>,
    scrollDelta: Float,
) {
    // The delta is subtracted, so a value of 100 with a delta of 30 gives 70.
    val newPos = scrollPosition.value - scrollDelta
    scrollPosition.snapTo(newPos)
}
