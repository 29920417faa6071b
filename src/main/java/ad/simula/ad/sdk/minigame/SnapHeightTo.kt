/*
 * Jumps the animated height straight to a new value and cancels any height animation that is
 * running.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapHeightTo(animatedHeightDp: Animatable<Float, AnimationVector1D>, newHeight: Float) =
    animatedHeightDp.snapTo(newHeight)
