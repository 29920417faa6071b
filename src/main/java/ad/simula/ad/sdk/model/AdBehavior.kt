/*
 * How an ad behaves once shown: its close control, its automatic store redirect and how the store
 * is opened. Parsed from the server's adBehavior object.
 */
package ad.simula.ad.sdk.model

data class AdBehavior internal constructor(
    val closeBehavior: CloseBehavior = CloseBehavior(),
    internal val autoStoreRedirect: AutoStoreRedirect? = null,
    val storeOpen: StoreOpen? = null,
)

/** The store-opening mode named by config, as a normalised token. */
data class StoreOpen(val mode: String)
