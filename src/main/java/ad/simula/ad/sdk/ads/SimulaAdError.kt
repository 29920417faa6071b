/*
 * Defines every failure the ad formats report as an Exception subclass with a ready-made message
 * for the user. Fixed cases are singleton objects. Network keeps the underlying throwable as its
 * cause, and DuplicateRequest is built through factories that choose a message for the loading
 * state or the loaded state.
 */
package ad.simula.ad.sdk.ads

/**
 * Errors surfaced by the Simula ad formats.
 *
 * Sealed so Kotlin callers can `when`-match on the error case.
 */
sealed class SimulaAdError(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause) {
    /** Returned when SimulaAds has not been initialized. */
    object NotInitialized : SimulaAdError(
        "SimulaAds is not initialized — call SimulaAds.initialize() first.",
    )

    /** Returned when show() is called before load() has completed. */
    object NotReady : SimulaAdError(
        "Ad not ready — call load() first and wait for the loaded callback before show().",
    )

    /** The loaded ad has expired and can no longer be shown. */
    object Stale : SimulaAdError(
        "The loaded ad has expired (1 hour limit) and can no longer be shown. " +
            "Call load() to request a new ad.",
    )

    /** Network-level failure during load. The cause retains the original throwable. */
    class Network(cause: Throwable?) : SimulaAdError(
        "Network error while loading the ad — check the connection and call load() again.",
        cause,
    )

    /** No ad available right now. */
    object NoFill : SimulaAdError("No ad available to show right now (no fill).")

    object NoPresentationContext : SimulaAdError("No Activity available to present the ad.")

    /**
     * The message covers both an invalid key and a connection problem, since this object carries
     * no cause to say which one failed.
     */
    object NoSession : SimulaAdError(
        "Could not create a session. Check the API key and network connection.",
    )

    /**
     * The private constructor limits the messages to the two factory variants below.
     */
    class DuplicateRequest private constructor(
        message: String,
    ) : SimulaAdError(message) {
        companion object {
            /**
             * Used while a load for the placement is still in progress.
             */
            fun loading() =
                DuplicateRequest(
                    "An ad for this placement is already loading. " +
                        "Wait for the onAdLoaded callback before calling load() again.",
                )

            /**
             * remainingSec is put into the text as given, so 30 yields "load() again in 30
             * seconds".
             */
            fun ready(remainingSec: Int) =
                DuplicateRequest(
                    "An ad for this placement is already loaded. " +
                        "Call show() to display it, or load() again in $remainingSec seconds.",
                )
        }
    }

    object AlreadyShowing : SimulaAdError("An interstitial is already showing.")

    object AdUnitNotFound : SimulaAdError(
        "Ad unit id is not registered for this app — check the ad unit id in your Simula dashboard.",
    )
}
