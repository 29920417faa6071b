package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * The coordinator of the nudge being composed; NudgeViewManager provides its own.
 */
val LocalAnimationCoordinator: ProvidableCompositionLocal<AnimationCoordinator> =
    staticCompositionLocalOf { AnimationCoordinator.shared }

/**
 * Coordinates and manages the sequential execution of animations across different content blocks.
 *
 * This class ensures that animations are played one at a time in the order they are requested,
 * preventing overlapping animations that could cause visual issues. It uses a queue system
 * to manage pending animations and tracks the global completion state.
 *
 * The coordinator also maintains a record of completed content keys to prevent multiple animations
 * for the same content block.
 */
class AnimationCoordinator {

    private var isAnimating = false
    private val animationQueue = mutableListOf<suspend () -> Unit>()
    private val completedContentKeys = mutableSetOf<String>()

    /**
     * False from the first start until the queue drains or is cleared.
     */
    var areAllAnimationsComplete: MutableState<Boolean> = mutableStateOf(true)
        private set

    fun setAnimationCompleted(key: String) {
        completedContentKeys.add(key)
    }

    fun isAnimationCompleted(key: String): Boolean = completedContentKeys.contains(key)

    suspend fun startAnimation(animation: suspend () -> Unit) {
        // While one animation runs, later ones are only queued. They advance solely through
        // finishAnimation, so an animation that never leads to finishAnimation stalls everything
        // behind it.
        if (isAnimating) {
            animationQueue.add(animation)
        } else {
            isAnimating = true
            areAllAnimationsComplete.value = false
            animation()
        }
    }

    suspend fun finishAnimation() {
        isAnimating = false
        if (animationQueue.isNotEmpty()) {
            // Queued animations start in the order they were requested. The next one runs inside
            // this call, so it returns only after that animation's body returns. It runs even when
            // the caller's coroutine was cancelled (its block left composition), so it can't abort.
            withContext(NonCancellable) { startAnimation(animationQueue.removeAt(0)) }
        } else {
            areAllAnimationsComplete.value = true
        }
    }

    /**
     * Completed keys are also forgotten here, so previously finished content blocks may animate
     * again.
     */
    fun clearAnimations() {
        animationQueue.clear()
        completedContentKeys.clear()
        isAnimating = false
        areAllAnimationsComplete.value = true
    }

    /**
     * Drops queued and running animations but keeps the completed keys, so text that finished
     * animating is shown in full when the nudge is mounted again.
     */
    fun resetInFlightOnly() {
        animationQueue.clear()
        isAnimating = false
        areAllAnimationsComplete.value = true
    }

    companion object {
        val shared = AnimationCoordinator()
    }
}
