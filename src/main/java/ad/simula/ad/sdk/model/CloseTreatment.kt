/*
 * Visual styles for the close control, parsed from raw config tokens.
 */
package ad.simula.ad.sdk.model

enum class CloseTreatment {
    HIDDEN,
    COUNTDOWN_CIRCLE,
    PROGRESS_BAR,
    REWARD_OR_CLOSE_LABEL;

    companion object {
        /**
         * Matches the normalized token against snake_case names, and anything unrecognized becomes
         * HIDDEN.
         */
        fun from(raw: String): CloseTreatment = when (raw.normalizeBehaviorToken()) {
            "reward_or_close_label" -> REWARD_OR_CLOSE_LABEL
            "progress_bar" -> PROGRESS_BAR
            "countdown_circle" -> COUNTDOWN_CIRCLE
            else -> HIDDEN
        }
    }
}
