/*
 * Runs the engagement end to end under Robolectric. setUp writes the nine nudges in ITEMS to a
 * temp file and serves them from EngagementServer. It then boots an AmplitudeEngagementImpl
 * against that server and waits until all nine are listed. Each test shows a nudge by key, or
 * starts a debug session, and drives the result through ScreenDriver, which idles the main looper
 * and finds and clicks Compose nodes by their text or content description. Assertions read both
 * the screen and engine state, such as activeNudgeViewManagers and the events collected by the
 * boot integration. tearDown shuts the engagement down before it stops the server.
 */
package com.amplitude.android.engagement.ui

import android.app.Application
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeBootOptions
import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeInitOptions
import com.amplitude.android.engagement.ui.anchoring.amplitudeView
import com.amplitude.core.events.BaseEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import stubs.server.EngagementServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The screens, surveys and debug overlay through the engagement as the app runs it: the JS core
 * (stand-in) gets the items from the engagement server stand-in and renders them through the
 * native render function onto the resumed activity; taps on the screen go back to the JS core.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EngagementScreensTest {
    private lateinit var server: EngagementServer
    private lateinit var engagement: AmplitudeEngagementImpl
    private lateinit var screen: ScreenDriver
    private lateinit var controller: ActivityController<ComponentActivity>
    /**
     * A copy-on-write list, so the tests can iterate it with map and first while the integration
     * callback may still be appending.
     */
    private val tracked = CopyOnWriteArrayList<BaseEvent>()

    @Before
    fun setUp() {
        // The monitor is process-wide: engagements of earlier tests must not hear this test's activity.
        AmplitudeEngagementActivityMonitor.unsubscribeAll()
        // Each test gets its own items file, which is deleted when the JVM exits.
        val items = File.createTempFile("engagement-items", ".json").apply { writeText(ITEMS); deleteOnExit() }
        server = EngagementServer(items, 0)
        val app = RuntimeEnvironment.getApplication()
        // The cast exposes the internals that the tests assert on: activeNudgeViewManagers,
        // carouselNavigationControllers and simulationContext.
        engagement = AmplitudeEngagement(app, "test-key", AmplitudeInitOptions(serverUrl = server.url)) as AmplitudeEngagementImpl
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        activity.setContentView(
            FrameLayout(activity).apply {
                // The pin, tooltip and mask nudges target this view by the tag "anchor". It is 300
                // by 120 px, placed 200 px from the left and 400 px from the top, which leaves the
                // top-left corner uncovered.
                addView(View(activity).apply { tag = "anchor" }, FrameLayout.LayoutParams(300, 120).apply { topMargin = 400; leftMargin = 200 })
            },
        )
        screen = ScreenDriver(activity)
        // The integration receives every event the engagement tracks, which lets the tests assert
        // on completions, dismissals and survey answers.
        engagement.boot(AmplitudeBootOptions(userId = "user-1", integrations = arrayOf({ event: BaseEvent -> tracked.add(event) })))
        // ITEMS holds nine nudges, so a list of nine means every key that show() is given has been
        // loaded.
        screen.await("items") { engagement.list().size == 9 }
    }

    @After
    fun tearDown() {
        engagement.shutdown()
        // Lets the shutdown's native cleanup run, so nothing shown here outlives the test.
        screen.idle(200)
        server.stop()
        AmplitudeEngagementActivityMonitor.unsubscribeAll()
    }

    /**
     * The monitor keeps its subscribers in a private field, so reflection reaches the list and
     * empties it.
     */
    private fun AmplitudeEngagementActivityMonitor.unsubscribeAll() {
        (javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(this) as MutableList<*>).clear()
    }

    private fun trackedTypes() = tracked.map { it.eventType }

    @Test
    fun eachFormFactorShowsAndStepsThroughToCompletion() {
        // The keys run one after another. The "closed" wait at the end of each pass ensures no
        // manager is left over when the next key is shown.
        for (key in listOf("modal", "popover", "banner", "pin", "tooltip")) {
            engagement.show(key, 0)
            // A tooltip shows its marker; a tap on it opens the step.
            val openTooltip = {
                if (key == "tooltip") screen.await("marker") { screen.has("Info") && !screen.has("Next") }.also { screen.tap("Info") }
            }
            // A tooltip collapses back to its marker between steps, so the marker is tapped again
            // after each Next.
            openTooltip()
            screen.await("$key step 1") { screen.has("Next") }
            assertTrue(key, "Title $key 1" in screen.texts())
            // The markdown's own link stays a link next to the web addresses linked in the text.
            assertEquals(key, listOf("https://example.com/more"), screen.links())
            screen.tap("Next")
            openTooltip()
            screen.await("$key step 2") { screen.has("Done") && !screen.has("Next") }
            screen.tap("Done")
            // The check waits for the view to leave and for activeNudgeViewManagers to empty.
            // Checking the screen alone could pass while the engine still held the nudge.
            screen.await("$key closed") { !screen.has("Done") && engagement.activeNudgeViewManagers.isEmpty() }
        }
        // One Guide Completed event is expected per key, so five in all.
        assertEquals(5, trackedTypes().count { it == "[Engagement] Guide Completed" })
    }

    @Test
    fun aNudgeMountedAgainBeforeItsViewIsAddedShowsOnce() {
        engagement.show("modal", 0)
        screen.await("modal") { screen.has("Next") }
        // Key 1 is the modal's variantId. Two back-to-back mounts are made before the looper runs,
        // so the first view may not have been added yet.
        engagement.activeNudgeViewManagers.getValue(1).run { mount(); mount() }
        screen.idle(200)
        assertEquals(1, screen.texts().count { it == "Title modal 1" })
    }

    @Test
    fun aMaskedPinDimsTheRestOfTheScreenOnce() {
        // The pixel at (2, 2) lies outside the anchor view, so only the mask can change it.
        val before = Color.red(screen.pixel(2 to 2))
        engagement.show("mask", 0)
        // For example, a red channel of 200 before the mask is expected to read 120 after it,
        // within 2.
        screen.await("pin") { screen.has("Next") }
        // The mask is black at 40 %: what it covers keeps 60 % of its light.
        assertEquals(before * 0.6, Color.red(screen.pixel(2 to 2)).toDouble(), 2.0)
    }

    @Test
    fun aTaggedComposableStillGetsItsClick() {
        var clicked = false
        screen.activity.setContentView(
            ComposeView(screen.activity).apply {
                setContent { Box(Modifier.size(100.dp).clickable { clicked = true }.amplitudeView(engagement, "buy")) }
            },
        )
        screen.idle()
        // Both events share the same down time, so the view system treats them as one press and
        // release.
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20f, 20f, 0))
        }
        screen.idle()
        assertTrue(clicked)
    }

    @Test
    fun carouselMovesBetweenPagesAndItsCloseDismissesIt() {
        engagement.show("carousel", 0)
        screen.await("page 1") { screen.has("Next") }
        screen.tap("Next")
        screen.await("page 2") { screen.has("Done") && engagement.activeNudgeViewManagers[6]?.stepIndex == 1 }
        screen.tap("Close")
        screen.await("dismissed") { "[Engagement] Guide Dismissed" in trackedTypes() && !screen.has("Done") }
        // Dismissal must clear both the view manager and the carousel's navigation controller.
        assertTrue(engagement.activeNudgeViewManagers.isEmpty() && engagement.carouselNavigationControllers.isEmpty())
    }

    @Test
    fun requiredRatingGatesItsButtonAndTheAnswerReachesTheJsCore() {
        // The survey is variantId 7 with three steps. Its first step holds the required rating, so
        // Next starts disabled.
        engagement.show("survey", 0)
        screen.await("survey") { screen.has("Next") }
        assertFalse(screen.isEnabled("Next"))
        // Index 3 is the fourth node labelled "Star rating", which is 4 stars. RATING's action
        // fires for answers GREATER_THAN 3 and goes to stepIndex 2, the third step, which is
        // labelled Thanks.
        screen.tap("Star rating", index = 3)
        screen.await("answered") { screen.isEnabled("Next") }
        screen.tap("Next")
        // The answer, 4 stars, picks the conditional action: step 3, past the low-score step.
        screen.await("step 3") { screen.has("Thanks") }
        val answered = tracked.first { it.eventType == "[Engagement] Survey Question Answered" }
        // The answer property is read as a Number and converted with toInt, so the check holds
        // whichever numeric type the event carries.
        assertEquals(4, (answered.eventProperties!!["answer"] as Number).toInt())
    }

    @Test
    fun aChosenRowTappedAgainClearsTheAnswer() {
        // CHOICE is a required single-select list, so Next stays disabled until a row is chosen.
        engagement.show("choice", 0)
        screen.await("list") { screen.has("Red") && !screen.isEnabled("Next") }
        screen.tap("Red")
        screen.await("answered") { screen.isEnabled("Next") }
        // Tapping the chosen row again clears the answer, and the requirement disables Next again.
        screen.tap("Red")
        screen.await("cleared") { !screen.isEnabled("Next") }
    }

    @Test
    fun aPreviewShowsTheDebugOverlayUntilItStops() {
        // Variant 1 is the modal, which the overlay previews; simulationContext records it as the
        // simulated nudge.
        engagement.startNudgeDebugSession(1)
        screen.await("debug overlay") { screen.has("Engagement debug menu") && screen.has("Next") }
        assertEquals(1, engagement.simulationContext.value?.simulatedNudge?.variantId)
        // The button follows the resumed activity, another one and then this one again, and shows once.
        val other = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        screen.idle(200)
        controller.pause().resume()
        screen.idle(200)
        assertEquals(1, screen.labels().count { it == "Engagement debug menu" })
        other.pause().stop().destroy()
        screen.tap("Engagement debug menu")
        screen.await("debug menu") { screen.has("Details") && screen.has("Limits") }
        // Stopping the session must remove both the overlay button and the previewed nudge.
        engagement.stopDebugSession()
        screen.await("overlay gone") { !screen.has("Engagement debug menu") && !screen.has("Next") }
    }

    private companion object {
        /**
         * Builds one step's JSON: a markdown block whose body holds one link, then any extra
         * blocks, then a button that steps forward. The title keeps the %KEY% placeholder, which
         * nudge replaces once the steps are joined in.
         */
        fun step(formFactor: String, n: Int, label: String, extra: String = "") =
            """{"id":"s$n","title":"Title %KEY% $n","formFactor":$formFactor,"content":[{"type":"markdown","meta":{"value":"Body $n [more](https://example.com/more)"}},$extra
               {"type":"button","meta":{"label":"$label","buttonType":"PRIMARY","action":{"type":"step_forward"}}}]}"""

        /**
         * extra is spliced right after triggerConfig, so it must begin with a comma, as the
         * popover's position and the carousel's isCarousel do.
         */
        fun nudge(id: Int, key: String, steps: List<String>, type: String = "GUIDE", extra: String = "") =
            """{"title":"$key","variantId":$id,"flagKey":"$key","showStepCounter":true,"isDismissible":true,"isSnoozable":false,
               "snoozeLabel":"","type":"$type","variant":"on","triggerConfig":{"type":"none"}$extra,
               "steps":[${steps.joinToString(",")}]}""".replace("%KEY%", key)

        /**
         * The first step's button is labelled Next and the second's Done, which are the labels the
         * tests wait for and tap.
         */
        fun twoSteps(id: Int, key: String, formFactor: String, extra: String = "") =
            nudge(id, key, listOf(step(formFactor, 1, "Next"), step(formFactor, 2, "Done")), extra = extra)

        /**
         * A required five-star rating. Its trailing comma lets step splice it ahead of the button
         * inside the content array.
         */
        val RATING =
            """{"type":"survey_rating","uuid":"r1","meta":{"type":"STARS","lowerLabel":"Bad","upperLabel":"Good","options":5,
               "validation":{"required":{"value":true}},
               "conditionalActions":[{"operator":"GREATER_THAN","operand":3,"action":{"type":"go_to_step","stepIndex":2}}]}},"""

        /**
         * A required single-select list of two rows. Like RATING, it ends in a comma for splicing
         * into step.
         */
        val CHOICE =
            """{"type":"survey_list","uuid":"l1","meta":{"options":["Red","Blue"],"listType":"single","displayType":"list",
               "validation":{"required":{"value":true}}}},"""

        /**
         * The nudges carry variant ids 1 to 9, matching the count setUp waits for. The mask nudge
         * is a pin with isShowingMask set.
         */
        val ITEMS =
            """{"minimumSDKVersion":"3.0.0","items":[
               ${twoSteps(1, "modal", """{"type":"modal"}""")},
               ${twoSteps(2, "popover", """{"type":"popover"}""", ""","position":"BOTTOM"""")},
               ${twoSteps(3, "banner", """{"type":"banner"}""", ""","position":"TOP"""")},
               ${twoSteps(4, "pin", """{"type":"pin","anchorSelector":{"selector":"anchor"},"pointer":{"type":"BEACON"}}""")},
               ${twoSteps(5, "tooltip", """{"type":"tooltip","anchor":"anchor","pointer":{"type":"ARROW"}}""")},
               ${twoSteps(6, "carousel", """{"type":"modal"}""", ""","isCarousel":true""")},
               ${nudge(7, "survey", listOf(
                   step("""{"type":"modal"}""", 1, "Next", RATING),
                   step("""{"type":"modal"}""", 2, "Sorry"),
                   step("""{"type":"modal"}""", 3, "Thanks")), type = "SURVEY")},
               ${nudge(8, "choice", listOf(step("""{"type":"modal"}""", 1, "Next", CHOICE)), type = "SURVEY")},
               ${twoSteps(9, "mask", """{"type":"pin","anchorSelector":{"selector":"anchor"},"isShowingMask":true}""")}
            ]}"""
    }
}
