/*
 * Keeps the latest Flutter element bounds by identifier, which the Activity selector lookup checks
 * first while active. update replaces the set and activates it, clear empties it but stays active,
 * and deactivate does both.
 */
package com.amplitude.android.engagement.ui.anchoring

import android.graphics.Rect

object FlutterElementStore {
    data class FlutterElement(val identifier: String, val rect: Rect)

    private var elements: Map<String, FlutterElement> = emptyMap()
    var isActive = false
        private set

    fun update(viewElements: List<Map<String, Any?>>) {
        isActive = true
        // Entries without a String identifier or a Double coordinate are dropped, and for a
        // repeated identifier toMap keeps the last one.
        elements = viewElements.mapNotNull { map ->
            val identifier = map["identifier"] as? String ?: return@mapNotNull null
            val x = (map["x"] as? Double)?.toInt() ?: return@mapNotNull null
            val y = (map["y"] as? Double)?.toInt() ?: return@mapNotNull null
            val width = (map["width"] as? Double)?.toInt() ?: return@mapNotNull null
            val height = (map["height"] as? Double)?.toInt() ?: return@mapNotNull null

            // Width and height become the right and bottom edges, so x=10 and width=30 give left
            // 10 and right 40.
            val rect = Rect(x, y, x + width, y + height)
            identifier to FlutterElement(identifier, rect)
        }.toMap()
    }

    fun find(selector: String): Rect? = elements[selector]?.rect

    fun clear() {
        elements = emptyMap()
    }

    fun deactivate() {
        isActive = false
        elements = emptyMap()
    }
}
