/*
 * The SDK's one HTTP entry: every call goes to baseUrl (the Simula API worker), through OkHttp so
 * that PATCH works. The body of any reply is read whole, "" when empty.
 */
package ad.simula.ad.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object SimulaHttp {
    /** SIMULA_API_WORKER_URL. Set by SimulaAds.initialize, or the system property `simula.baseUrl`. */
    @Volatile
    var baseUrl: String = System.getProperty("simula.baseUrl") ?: "https://api.adserver.example"
        set(value) { field = value.trimEnd('/') }

    private val client = OkHttpClient()

    class Resp(val code: Int, val body: String) {
        val isSuccessful: Boolean get() = code in 200..299
    }

    /** [retryOnConnectionFailure] false makes a best-effort call give up on the first failed connection. */
    suspend fun request(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: String? = null,
        retryOnConnectionFailure: Boolean = true,
    ): Resp = withContext(Dispatchers.IO) {
        // OkHttp wants a body on POST and PATCH even when the call sends none.
        val requestBody = body?.toRequestBody() ?: if (method == "GET") null else ByteArray(0).toRequestBody()
        val request = Request.Builder().url(url).method(method, requestBody)
        headers.forEach { (k, v) -> request.header(k, v) }
        client.newBuilder().retryOnConnectionFailure(retryOnConnectionFailure).build()
            .newCall(request.build()).execute().use { Resp(it.code, it.body?.string().orEmpty()) }
    }
}
