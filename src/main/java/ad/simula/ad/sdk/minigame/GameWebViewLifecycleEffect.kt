/*
 * Cleanup for a composable effect that detaches its lifecycle observer when the effect leaves
 * composition.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class GameWebViewLifecycleEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Removal matches by instance, so this must be the observer that was registered.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
