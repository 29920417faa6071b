/*
 * Restores the system bars as the cleanup of a Compose DisposableEffect. The window is nullable,
 * so a host without an activity skips the restore.
 */
package ad.simula.ad.sdk.character

import android.view.View
import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Shows the system bars again when the character selector leaves composition.
 * Does nothing when there is no activity window.
 */
internal class SystemBarsDisposable(
    private val activityWindow: Window?,
    private val activityView: View
) : DisposableEffectResult {
    override fun dispose() {
        activityWindow?.let {
            // Only the system bars type is shown here; any other inset types hidden elsewhere stay
            // hidden.
            WindowCompat.getInsetsController(it, activityView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
