/*
 * Declares loading and saving the pending verification queue as a whole list.
 */
package ad.simula.ad.sdk.network

/**
 * Persistence boundary for the network module's pending verifications.
 */
internal interface VerificationStore {
    fun load(): List<PendingVerification>
    fun save(queue: List<PendingVerification>)
}
