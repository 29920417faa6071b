/*
 * Hands the SDK state (session store, api key, dev mode) to the ad composables through composition
 * locals, so screens read it without taking it as parameters.
 */
package ad.simula.ad.sdk.provider

import ad.simula.ad.sdk.network.RewardVerificationQueue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/** What SimulaAds.initialize set up: the session and the durable reward verification queue. */
internal class SimulaStore(
    val sessionId: String,
    val verifications: RewardVerificationQueue,
)

internal val LocalSimulaStore = staticCompositionLocalOf<SimulaStore?> { null }
internal val LocalSimulaApiKey = staticCompositionLocalOf { "" }
internal val LocalSimulaDevMode = staticCompositionLocalOf { false }

@Composable
internal fun ProvideSimulaContext(
    store: SimulaStore?,
    apiKey: String,
    devMode: Boolean,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalSimulaStore provides store,
        LocalSimulaApiKey provides apiKey,
        LocalSimulaDevMode provides devMode,
        content = content,
    )
}
