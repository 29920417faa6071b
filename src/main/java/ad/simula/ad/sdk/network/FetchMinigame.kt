/*
 * Starts a minigame by POSTing the game, session, screen size, character and optional chat history
 * to the init endpoint, then reduces the reply's ad fields to a MinigameResult. Every failure
 * reaches the caller as an exception.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.Message
import kotlinx.serialization.encodeToString

suspend fun getMinigame(
    gameType: String,
    sessionId: String,
    currencyMode: Boolean,
    screenWidth: Int,
    screenHeight: Int,
    charId: String,
    charName: String,
    charImage: String,
    charDesc: String,
    messages: List<Message>?,
    delegateChar: Boolean,
    menuId: String,
): SimulaApiClient.MinigameResult {
    // A null messages list stays null in the body and is not sent as an empty list. Each Message
    // keeps only its role and content.
    val body = InitMinigameRequestBody(
        gameType = gameType,
        sessionId = sessionId,
        currencyMode = currencyMode,
        screenWidth = screenWidth,
        screenHeight = screenHeight,
        charId = charId,
        charName = charName,
        charImage = charImage,
        charDesc = charDesc,
        messages = messages?.map { MessageBody(it.role, it.content) },
        delegateChar = delegateChar,
        menuId = menuId,
    )

    val response = SimulaHttp.request(
        url = "${SimulaHttp.baseUrl}/minigames/init",
        method = "POST",
        headers = SimulaApiClient.jsonHeaders(),
        body = SimulaApiClient.json.encodeToString(body),
    )

    // A non-success status or a blank body each throw a plain Exception, and a decoding error
    // propagates unchanged.
    if (!response.isSuccessful) throw Exception("HTTP error! status: ${response.code}")
    if (response.body.isBlank()) throw Exception("Empty response body")

    val parsed = SimulaApiClient.json.decodeFromString<MinigameApiResponse>(response.body)
    // A missing adResponse or missing ids become empty strings, so callers must test for empty to
    // detect that no ad came back.
    val adResponse = parsed.adResponse
    return SimulaApiClient.MinigameResult(
        kickerId = adResponse?.adId.orEmpty(),
        serveId = adResponse?.serveId.orEmpty(),
        iframeUrl = adResponse?.iframeUrl.orEmpty(),
    )
}
