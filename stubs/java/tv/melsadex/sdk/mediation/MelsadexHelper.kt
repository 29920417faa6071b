/*
 * Stand-in for the Melsadex SDK's mediation helper (the SDK is not served): the publisher's
 * listeners by the key handed to an adapter. INSTANCE stays null until the publisher sets one.
 */
package tv.melsadex.sdk.mediation

class MelsadexHelper {
    private val listeners = HashMap<Int, MelsadexAdapterListener>()

    fun register(listener: MelsadexAdapterListener): Int = listener.hashCode().also { listeners[it] = listener }

    fun getListener(listenerHash: Int): MelsadexAdapterListener? = listeners[listenerHash]

    companion object {
        @JvmField
        var INSTANCE: MelsadexHelper? = null
    }
}
