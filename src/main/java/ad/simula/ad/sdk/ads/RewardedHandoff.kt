/*
 * Stores presentations by token in a concurrent map, so put, get and remove may come from
 * different threads.
 */
package ad.simula.ad.sdk.ads

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-local handoff passing a preloaded rewarded ad between callers
 * without sending SDK objects through Intent extras.
 *
 * Keyed by a token both sides agree on.
 */
internal object RewardedHandoff {
    private val pending = ConcurrentHashMap<String, RewardedPresentation>()

    fun put(token: String, presentation: RewardedPresentation) {
        pending[token] = presentation
    }

    /**
     * Leaves the entry in place, since only remove drops it, and an unknown token yields null.
     */
    fun get(token: String): RewardedPresentation? = pending[token]

    fun remove(token: String) {
        pending.remove(token)
    }
}
