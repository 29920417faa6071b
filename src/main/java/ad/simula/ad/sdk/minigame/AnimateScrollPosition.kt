/*
 * Springs the scroll position to a snap target and suspends until it settles or another call
 * interrupts it.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun animateScrollPosition(
    scrollPosition: Animatable<Float, AnimationVector1D>,
    snapTarget: Float,
) {
    // A damping ratio of 0.8 is below 1, so the spring overshoots slightly before it settles.
    scrollPosition.animateTo(
        targetValue = snapTarget,
        animationSpec =
            spring(
                dampingRatio = 0.8f,
                stiffness = 200f,
            ),
    )
}
