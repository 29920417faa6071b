package com.amplitude.android.engagement.plugin

import android.view.MotionEvent
import android.view.Window

/** A tap at window coordinates (px), with its time in ms. */
data class TapData(val x: Float, val y: Float, val timeMillis: Long)

/** Wraps a window's callback and reports every tap (a touch lifted) to [onTap]. */
class SmartInteractionsWindowCallback(
    private val original: Window.Callback,
    private val onTap: (TapData) -> Unit,
) : Window.Callback by original {
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_UP) {
            onTap(TapData(event.x, event.y, event.eventTime))
        }
        return original.dispatchTouchEvent(event)
    }
}
