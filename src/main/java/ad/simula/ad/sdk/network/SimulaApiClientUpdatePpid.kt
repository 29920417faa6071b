/*
 * Attaches a ppid to a session with an authenticated PATCH on the IO dispatcher and reports the
 * outcome as a Boolean instead of throwing.
 */
package ad.simula.ad.sdk.network

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PATCH /session/:sessionId/ppid/:ppid
 *
 * Fire-and-forget — any failure is reported as `false`.
 */
internal suspend fun updatePpid(
  sessionId: String,
  ppid: String,
  apiKey: String,
): Boolean = withContext(Dispatchers.IO) {
  // Blank ids give false with no request.
  if (sessionId.isBlank() || ppid.isBlank()) return@withContext false
  try {
    // Both ids are URL-encoded because they become path segments; URLEncoder turns a space into a
    // plus sign, so "a b" becomes "a+b".
    val encSessionId = URLEncoder.encode(sessionId, "UTF-8")
    val encPpid = URLEncoder.encode(ppid, "UTF-8")
    val url = "${SimulaHttp.baseUrl}/session/$encSessionId/ppid/$encPpid"
    val response = SimulaHttp.request(
      url,
      "PATCH",
      SimulaApiClient.authHeaders(apiKey),
      null,
      false,
    )
    response.isSuccessful
  } catch (e: Exception) {
    false
  }
}
