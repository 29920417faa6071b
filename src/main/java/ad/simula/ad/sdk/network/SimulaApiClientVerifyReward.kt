/*
 * Asks the server to verify a mini-game reward by POSTing the serve, session, play time and ad
 * unit as JSON on the IO dispatcher, then decodes the reply. Unlike the tracking calls, failures
 * reach the caller as exceptions.
 */
package ad.simula.ad.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * POST https://[SIMULA_API_WORKER_URL]/minigames/verify-reward
 *
 * A 409 response is returned as a successful result instead of an error.
 */
internal suspend fun verifyReward(
  serveId: String,
  sessionId: String,
  elapsedPlayTime: Double,
  adUnitId: String,
): VerifyRewardApiResponse = withContext(Dispatchers.IO) {
  val url = "${SimulaHttp.baseUrl}/minigames/verify-reward"
  val body = VerifyRewardRequestBody(
    serveId = serveId,
    sessionId = sessionId,
    elapsedPlayTime = elapsedPlayTime,
    adUnitId = adUnitId,
  )
  val response = SimulaHttp.request(
    url = url,
    method = "POST",
    headers = SimulaApiClient.jsonHeaders(),
    body = SimulaApiClient.json.encodeToString(body),
  )
  // A 409 is checked before the success test and becomes a result built from true and null, so no
  // body is parsed.
  if (response.code == 409) {
    return@withContext VerifyRewardApiResponse(true, null)
  }
  if (!response.isSuccessful) {
    throw Exception("HTTP error! status: ${response.code}")
  }
  // A successful reply with a blank body throws instead of reaching the decoder.
  if (response.body.isBlank()) throw Exception("Empty response body")
  SimulaApiClient.json.decodeFromString<VerifyRewardApiResponse>(response.body)
}
