/*
 * Sends a menu game click as an authenticated JSON POST on the IO dispatcher and swallows any
 * exception from encoding or the request, so callers never see a failure.
 */
package ad.simula.ad.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

/**
 * POST https://[SIMULA_API_WORKER_URL]/minigames/menu/track/click
 *
 * Fire-and-forget: errors are swallowed.
 */
internal suspend fun trackMenuGameClick(menuId: String, gameName: String, apiKey: String) =
  withContext(Dispatchers.IO) {
    try {
      val url = "${SimulaHttp.baseUrl}/minigames/menu/track/click"
      val body = MenuGameClickBody(menuId = menuId, gameName = gameName)
      SimulaHttp.request(
        url = url,
        method = "POST",
        headers = SimulaApiClient.authHeaders(apiKey),
        body = SimulaApiClient.json.encodeToString(body),
      )
    } catch (e: Exception) {
      // ignore
    }
    // Gives the block a Unit result, so the function returns Unit whatever the request returned.
    Unit
  }
