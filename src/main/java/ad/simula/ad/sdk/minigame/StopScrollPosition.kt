/*
 * Halts any animation running on the scroll position and leaves the value where it stopped.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun stopScrollPosition(scrollPosition: Animatable<Float, AnimationVector1D>) {
    scrollPosition.stop()
}
