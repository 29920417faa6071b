package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.model.AdUnitType
import ad.simula.ad.sdk.model.AutoStoreRedirectTrigger
import ad.simula.ad.sdk.model.ClosePosition
import ad.simula.ad.sdk.model.CloseTreatment
import ad.simula.ad.sdk.model.Message
import ad.simula.ad.sdk.model.SimulaAdContext
import ad.simula.ad.sdk.model.StoreOpen
import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimulaApiCallsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop shuts
     * down afterwards.
     */
    private val server = startSimulaServer()

    @After fun stop() = server.stop()

    @Test fun publicCallsAgainstTheServer() = runBlocking {
        val session = SimulaApiClient.createSession("key-1")
        val ctx = SimulaAdContext(tags = listOf("rpg"), customContext = mapOf("level" to 3, "vip" to true))
        val ad = loadAd("inter-1", session, "c1", "Ann", "img", "desc", ctx)
        assertTrue(ad.adInserted)
        assertEquals(2500L, ad.adValue?.valueMicros)
        assertEquals(server.baseUrl() + "/click/1", ad.trackingUrl)
        assertEquals(AdUnitType.INTERSTITIAL, ad.creative?.adUnitType)
        assertEquals(mapOf("name" to "exp-a", "arm" to "2"), ad.experiment?.values)
        val behavior = ad.adBehavior!!
        assertEquals(CloseTreatment.COUNTDOWN_CIRCLE, behavior.closeBehavior.treatment)
        assertEquals(ClosePosition.TOP_LEFT, behavior.closeBehavior.position)
        assertEquals(AutoStoreRedirectTrigger.END_SCREEN_1_OPEN, behavior.autoStoreRedirect?.trigger)
        assertEquals(StoreOpen("in_app"), behavior.storeOpen)
        // The context is sent as JSON in which customContext keeps its number and boolean types,
        // and the absent searchTerm is sent as an explicit null.
        assertTrue(server.calls().any { it.contains("\"customContext\":{\"level\":3,\"vip\":true}") && it.contains("\"searchTerm\":null") })

        val native = loadNative(0, session, "native-1", null, "100%", "dark", null, null, null)
        assertEquals(server.baseUrl() + "/page/native", native.iframeUrl)

        val rewarded = SimulaApiClient.fetchRewardedInit("rewarded-1", session, "c1", "Ann", "img", "desc", null)
        assertEquals(3, rewarded.adBehavior?.closeBehavior?.delaySeconds)
        assertEquals(1000L, rewarded.valueEstimate?.valueMicros)
        // The blank fallback entry is dropped.
        assertEquals(listOf(SimulaApiClient.FallbackAd("fb-1", null, "<p>fallback</p>")), fetchFallbacks(rewarded.impressionId))

        val game = getMinigame("trivia", session, false, 400, 800, "c1", "Ann", "img", "desc",
            listOf(Message("user", "hi")), false, "menu-1")
        assertEquals("kick-1", game.kickerId)
        // 4.0 seconds of play is not verified; 12.0 seconds is, and its token is built from the
        // serveId.
        assertFalse(verifyReward(game.serveId, session, 4.0, "").verified)
        assertEquals("reward-${game.serveId}", verifyReward(game.serveId, session, 12.0, "").token)
        // 409: already verified counts as verified.
        assertEquals(VerifyRewardApiResponse(true, null), verifyReward(game.serveId, session, 12.0, ""))

        trackShown(ad.impressionId, "key-1")
        SimulaApiClient.trackImpressionRequest(ad.impressionId, "key-1")
        SimulaApiClient.trackClickRequest(ad.impressionId, "key-1")
        // The beacon returns the HTTP status instead of throwing: 200 for a known impression, 404
        // for an unknown one.
        assertEquals(200, SimulaApiClient.sendImpressionBeaconRequest(ad.impressionId, "complete", "key-1"))
        assertEquals(404, SimulaApiClient.sendImpressionBeaconRequest("imp-none", "complete", "key-1"))
        SimulaApiClient.reportAd(ad.impressionId, "offensive", null, "key-1")
        SimulaApiClient.recordInterest(ad.impressionId, 2, "key-1")
        trackMenuGameClick("menu-1", "trivia", "key-1")
        assertTrue(updatePpid(session, "user 7", "key-1"))
        assertEquals("user 7", server.ppidOf(session))
        assertEquals(202, SimulaApiClient.postTelemetryEvents("key-1", """{"events":[{"eventType":"x"}]}"""))
        val id = ad.impressionId
        // Each fire-and-forget call above is checked by method, path and, where one is sent, body,
        // exactly as the server logged it.
        for (call in listOf("POST /impressions/$id/shown", "POST /impressions/$id/seen", "POST /impressions/$id/click",
                "POST /impressions/$id/report {\"flag\":\"offensive\"}", "PATCH /impressions/$id/interest?interest=2",
                "POST /minigames/menu/track/click {\"menuId\":\"menu-1\",\"gameName\":\"trivia\"}")) {
            assertTrue(call, call in server.calls())
        }
    }

    /**
     * Checks which calls throw on failure and which return a neutral value.
     */
    @Test fun errorPaths() = runBlocking {
        // 401: a native load for an unknown session; an auth call with a wrong key.
        try { loadNative(0, "nope", "native-1", null, "100%", "dark", null, null, null); fail() } catch (e: IllegalArgumentException) {}
        // postTelemetryEvents returns the status, 401 for a wrong key, while updatePpid turns a
        // failure into false.
        assertEquals(401, SimulaApiClient.postTelemetryEvents("wrong", "{}"))
        assertFalse(updatePpid("nope", "p", "key-1"))
        val session = SimulaApiClient.createSession("key-1")
        // An ad unit the server does not know gives AdUnitNotFound.
        try { loadAd("missing", session, "", "", "", "", null); fail() } catch (e: SimulaAdError.AdUnitNotFound) {}
        // A missing game gives a plain exception whose message carries the HTTP status.
        try { getMinigame("chess", session, false, 1, 1, "", "", "", "", null, false, ""); fail() } catch (e: Exception) {
            assertEquals("HTTP error! status: 404", e.message)
        }
        // Nothing listening: the best-effort calls give their neutral answers, the loads throw.
        SimulaHttp.baseUrl = deadBaseUrl()
        assertEquals(emptyList<SimulaApiClient.FallbackAd>(), fetchFallbacks("imp-1"))
        // With no connection the status is -1, and fetchFallbacks gives an empty list.
        assertEquals(-1, SimulaApiClient.postTelemetryEvents("key-1", "{}"))
        assertFalse(updatePpid(session, "p", "key-1"))
        trackShown("imp-1", "key-1")
        // createSession lets the connection failure through as an IOException.
        try { SimulaApiClient.createSession("key-1"); fail() } catch (e: java.io.IOException) {}
        // The failed updatePpid never reached the server, so no ppid is stored for the session.
        assertNull(server.ppidOf(session))
    }
}
