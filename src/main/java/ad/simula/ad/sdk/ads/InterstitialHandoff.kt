/*
 * Passes an interstitial presentation between components in one process through a concurrent map
 * keyed by token. An entry stays until remove is called, because get does not clear it.
 */
package ad.simula.ad.sdk.ads

import java.util.concurrent.ConcurrentHashMap

/**
 * In-process handoff of an [InterstitialPresentation], keyed by a token.
 */
internal object InterstitialHandoff {
    private val pending = ConcurrentHashMap<String, InterstitialPresentation>()

    fun put(token: String, presentation: InterstitialPresentation) {
        // Putting under an existing token replaces the earlier presentation.
        pending[token] = presentation
    }

    fun get(token: String): InterstitialPresentation? = pending[token]

    fun remove(token: String) {
        pending.remove(token)
    }
}
