/*
 * Passes the pin repositioning flag to the debugging view and relays its toggle changes.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.Composable

internal class PinRepositionSection(
    private val repositionPinsPeriodically: Boolean,
    private val onPinRepositionToggleChanged: ((Boolean) -> Unit)?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PinDebuggingView(
            repositionPinsPeriodically = repositionPinsPeriodically,
            onPinRepositionToggleChanged = { enabled -> onPinRepositionToggleChanged?.invoke(enabled) },
        )
    }
}
