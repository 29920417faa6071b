/*
 * Keeps the pending reward verifications as one JSON list in SharedPreferences, so they survive a
 * restart of the app.
 */
package ad.simula.ad.sdk.network

import android.content.Context

internal class SharedPrefsVerificationStore(context: Context) : VerificationStore {
    private val prefs = context.applicationContext.getSharedPreferences("simula_reward_verifications", Context.MODE_PRIVATE)

    /** An unreadable list counts as empty. */
    override fun load(): List<PendingVerification> = prefs.getString(KEY, null)
        ?.let { runCatching { SimulaApiClient.json.decodeFromString<List<PendingVerification>>(it) }.getOrNull() }
        .orEmpty()

    override fun save(queue: List<PendingVerification>) {
        prefs.edit().putString(KEY, SimulaApiClient.json.encodeToString(queue)).commit()
    }

    private companion object { const val KEY = "pending" }
}
