/*
 * Springs the animated height to the screen height and suspends until it settles or is
 * interrupted.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun animateHeightTo(
    animatedHeightDp: Animatable<Float, AnimationVector1D>,
    screenHeightDp: Float,
) {
    // A damping ratio of 0.5 bounces more than the scroll spring, and a stiffness of 300 makes it
    // move faster.
    animatedHeightDp.animateTo(
        targetValue = screenHeightDp,
        animationSpec =
            spring(
                dampingRatio = 0.5f,
                stiffness = 300f,
            ),
    )
}
