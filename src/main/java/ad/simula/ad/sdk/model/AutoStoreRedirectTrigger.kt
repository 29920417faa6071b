/*
 * Lists the points at which an automatic store redirect can fire, and parses each one from a raw
 * config token.
 */
package ad.simula.ad.sdk.model

/**
 * Each constant carries its snake_case wire string.
 */
internal enum class AutoStoreRedirectTrigger(val wire: String) {
    PLAYABLE_END("playable_end"),
    END_SCREEN_1_OPEN("end_screen_1_open"),
    END_SCREEN_2_OPEN("end_screen_2_open");

    companion object {
        /**
         * Compares the normalized token with literal strings, so any unrecognized token falls back
         * to PLAYABLE_END.
         */
        fun from(raw: String): AutoStoreRedirectTrigger = when (raw.normalizeBehaviorToken()) {
            "end_screen_1_open" -> END_SCREEN_1_OPEN
            "end_screen_2_open" -> END_SCREEN_2_OPEN
            else -> PLAYABLE_END
        }
    }
}
