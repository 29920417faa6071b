/*
 * Cleanup for a composable effect that shows the system bars again when the effect leaves
 * composition.
 */
package ad.simula.ad.sdk.minigame

import android.view.View
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class GameWebViewWindowInsetsEffect(
    private val window: Window?,
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        // With no window there is nothing to restore, so dispose does nothing.
        if (window != null) {
            val insetsController = WindowCompat.getInsetsController(window, view)
            // Show system bars
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
