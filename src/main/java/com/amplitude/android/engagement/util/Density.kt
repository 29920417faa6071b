/*
 * Converts pixel rects to dp using the display density of a Context, or of a View's context;
 * withDensity runs the block with a DensityScope as receiver.
 */
package com.amplitude.android.engagement.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import kotlin.math.roundToInt

/**
 * Each edge is divided and rounded on its own: at density 2.625, 100px becomes 38dp.
 */
class DensityScope(val density: Float) {
    /** A rect in pixels to the same rect in dp. */
    fun toDp(rect: Rect): Rect = Rect(
        (rect.left / density).roundToInt(),
        (rect.top / density).roundToInt(),
        (rect.right / density).roundToInt(),
        (rect.bottom / density).roundToInt(),
    )
}

fun <T> withDensity(context: Context, block: DensityScope.() -> T): T =
    DensityScope(context.resources.displayMetrics.density).block()

fun <T> withDensity(view: View, block: DensityScope.() -> T): T = withDensity(view.context, block)
