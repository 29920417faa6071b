/*
 * Automatic store redirect settings, off by default and firing at playable end.
 */
package ad.simula.ad.sdk.model

internal data class AutoStoreRedirect(
    val enabled: Boolean = false,
    val trigger: AutoStoreRedirectTrigger = AutoStoreRedirectTrigger.PLAYABLE_END,
)
