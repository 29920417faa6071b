/*
 * Corner where the close control is placed.
 */
package ad.simula.ad.sdk.model

enum class ClosePosition {
    TOP_RIGHT,
    TOP_LEFT,
    BOTTOM_LEFT;

    companion object {
        /**
         * Any normalized token other than top_left or bottom_left gives TOP_RIGHT.
         */
        fun from(raw: String): ClosePosition = when (raw.normalizeBehaviorToken()) {
            "top_left" -> TOP_LEFT
            "bottom_left" -> BOTTOM_LEFT
            else -> TOP_RIGHT
        }
    }
}
