/*
 * Tests the reward verification queue, the error and backoff rules it relies on, and telemetry
 * batching, each against a local SimulaApiServer. The server is started when the test instance is
 * built, and it points SimulaHttp.baseUrl at itself. The queue reads its time from the mutable
 * `now` field, so a test moves past a backoff by advancing that field instead of sleeping. Queued
 * entries live in SharedPreferences, so a fresh store or queue over the same context sees what an
 * earlier one saved.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.telemetry.Telemetry
import android.app.Application
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimulaQueuesTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own server, and the
     * base URL is set before any client call.
     */
    private val server = startSimulaServer()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the queue's clock. The lambdas below read it on every call, so a later `now +=`
     * takes effect without building a new queue.
     */
    private var now = 1_000_000L

    @After fun stop() = server.stop()

    private fun waitFor(what: String, cond: () -> Boolean) {
        // This polls every 20 ms for up to 5 s. On timeout, check throws an IllegalStateException
        // that names the condition.
        val end = System.currentTimeMillis() + 5_000
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out: $what" }; Thread.sleep(20) }
    }

    @Test fun verificationQueueRetriesThenEvicts() = runBlocking {
        val session = SimulaApiClient.createSession("key-1")
        // The server knows this serve id, so verifying it succeeds once the server can be reached.
        val serve = getMinigame("trivia", session, false, 1, 1, "", "", "", "", null, false, "").serveId
        val results = LinkedBlockingQueue<Result<String>>()
        val store = SharedPrefsVerificationStore(context)
        val queue = RewardVerificationQueue(store, DefaultRewardVerifier, clock = { now })

        // Server unreachable: the entry stays, with its retry count bumped.
        val live = SimulaHttp.baseUrl
        // Nothing listens at this URL, so the POST fails with a connection error rather than an
        // HTTP status. That failure is not permanent, so the entry is kept.
        SimulaHttp.baseUrl = deadBaseUrl()
        queue.queue(serve, session, 11.0, onResult = { results.add(it) })
        assertTrue(results.poll(5, TimeUnit.SECONDS)!!.isFailure)
        // A fresh store reads the entry back, which shows the retry count was persisted and not
        // only held in memory.
        waitFor("retry recorded") { SharedPrefsVerificationStore(context).load().singleOrNull()?.retryCount == 1 }

        // Still in backoff: a trigger sends nothing; once due, it is verified and evicted.
        SimulaHttp.baseUrl = live
        // A new queue over the same stored entry is triggered while `now` is unchanged, so the
        // backoff after one retry has not elapsed. The 300 ms sleep gives any wrongly sent request
        // time to reach server.calls().
        RewardVerificationQueue(SharedPrefsVerificationStore(context), DefaultRewardVerifier, clock = { now }).trigger()
        Thread.sleep(300)
        assertEquals(0, server.calls().count { it.startsWith("POST /minigames/verify-reward") })
        // This advances the clock by the backoff for one retry (5,000 ms, per the test below), so
        // the stored entry becomes due.
        now += rewardVerificationBackoffMs(1)
        // A second queue of the same serve only brings a new callback.
        queue.queue(serve, session, 11.0, onResult = { results.add(it) })
        // The server does not know this serve. The 404 it returns is permanent, so this entry is
        // dropped instead of retried.
        queue.queue("serve-unknown", session, 0.0, onResult = { results.add(it) })
        // The two results can arrive in either order, so the checks below test membership and not
        // position.
        val outcomes = listOf(results.poll(5, TimeUnit.SECONDS)!!, results.poll(5, TimeUnit.SECONDS)!!)
        // The unknown serve is a permanent 404: evicted with a failure; the real one gives its token.
        assertTrue(Result.success("reward-$serve") in outcomes)
        assertTrue(outcomes.any { it.exceptionOrNull()?.message == "HTTP error! status: 404" })
        waitFor("queue emptied") { store.load().isEmpty() }
    }

    /**
     * A 4xx status other than 429 is permanent, and so is a rejected reward. A 503 or a 429 leaves
     * the entry for a retry.
     */
    @Test fun notVerifiedIsPermanentButServerErrorsAreNot() {
        assertTrue(isPermanentVerificationError(RewardNotVerifiedException("s")))
        assertTrue(isPermanentVerificationError(Exception("HTTP error! status: 400")))
        assertTrue(!isPermanentVerificationError(Exception("HTTP error! status: 503")))
        assertTrue(!isPermanentVerificationError(Exception("HTTP error! status: 429")))
        // Backoff is 0 with no retries, 5 s after one, 10 s after two and 600 s after thirty.
        assertEquals(listOf(0L, 5_000L, 10_000L, 600_000L), listOf(0, 1, 2, 30).map { rewardVerificationBackoffMs(it) })
    }

    @Test fun telemetryBatchesEventsIntoOnePost() = runBlocking {
        Telemetry.configure("key-1")
        Telemetry.recordLifecycle("ad_shown", "rewarded", "imp-1")
        Telemetry.recordLifecycle("store_time", "rewarded", props = mapOf("ms" to 1200, "auto" to true))
        // One flush sends both recorded events in a single POST and returns its HTTP status, 202.
        assertEquals(202, Telemetry.flush())
        val post = server.calls().single { it.startsWith("POST /telemetry/events") }
        assertTrue(post, post.contains("\"eventType\":\"ad_shown\"") && post.contains("\"ms\":1200") && post.contains("\"auto\":true"))
        // With nothing left to send, flush returns 0, so the first flush emptied the buffer.
        assertEquals(0, Telemetry.flush())
    }
}
