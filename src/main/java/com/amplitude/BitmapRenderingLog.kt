/*
 * Builds, when invoked, a log message naming the view type for bitmap rendering.
 */
package com.amplitude

class BitmapRenderingLog(val viewType: ViewType) : () -> String {
    override fun invoke(): String {
        return "AndroidViewBitmapRendering: Getting base64 for bitmap rendering, viewType: $viewType"
    }
}
