package com.amplitude.android.engagement

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.CompleteAction
import com.amplitude.android.engagement.types.DismissAction
import com.amplitude.android.engagement.types.GoToNudgeStepAction
import com.amplitude.android.engagement.types.NudgeConditionalAction
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.OperatorType
import com.amplitude.android.engagement.types.SnoozeAction
import com.amplitude.android.engagement.types.StepBackAction
import com.amplitude.android.engagement.types.StepForwardAction
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyListMeta
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingMeta
import com.amplitude.android.engagement.types.SurveyRatingType
import com.amplitude.android.engagement.types.SurveyResponseMultiSelect
import com.amplitude.android.engagement.types.SurveyResponseNPS
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.core.events.BaseEvent
import java.io.File
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.EngagementServer

/** The JS core's rules, through the engagement: page targeting, triggers, limits and determineAction. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EngagementRulesTest {
    private var server: EngagementServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun nudge(id: Int, trigger: String, rules: String? = null, extra: String = "") =
        """{"title":"T$id","variantId":$id,"flagKey":"k$id","variant":"on","type":"GUIDE","showStepCounter":false,
        "isDismissible":true,"isSnoozable":true,"snoozeLabel":"","triggerConfig":$trigger,
        "steps":[{"title":"S","content":[],"formFactor":{"type":"modal"}}]${rules?.let { ""","pageTargeting":{"configs":[$it]}""" } ?: ""}$extra}"""

    private fun rule(matchType: String, url: String, exclude: Boolean = false) =
        """{"matchType":"$matchType","url":"${url.replace("\\", "\\\\")}","isExclude":$exclude}"""

    private fun engagement(vararg items: String, boot: Boolean = true): AmplitudeEngagementImpl {
        val file = File.createTempFile("engagement-items", ".json").apply {
            deleteOnExit()
            writeText("""{"items":[${items.joinToString(",")}]}""")
        }
        server = EngagementServer.start(file)
        return AmplitudeEngagementImpl(RuntimeEnvironment.getApplication(), "key", AmplitudeInitOptions(serverUrl = server!!.url)).also {
            Robolectric.buildActivity(ComponentActivity::class.java).setup()
            if (boot) {
                it.boot("user-1")
                val end = System.currentTimeMillis() + 10_000
                while (it.list().size < items.size) check(System.currentTimeMillis() < end) { "items not loaded" }
            }
        }
    }

    /** Lets the JS thread and then the main thread finish what they were given; returns what is on screen. */
    private fun AmplitudeEngagementImpl.shown(): Set<Int> {
        contextManager.evaluate("0")
        shadowOf(Looper.getMainLooper()).idle()
        return activeNudgeViewManagers.keys.toSet()
    }

    private fun AmplitudeEngagementImpl.shownOn(screen: String): Set<Int> {
        closeAll()
        shown()
        screen(screen)
        return shown()
    }

    @Test
    fun pageTargetingFollowsEachMatchTypeAndItsExclusions() {
        val engagement = engagement(
            nudge(1, """{"type":"immediately"}""", rule("SIMPLE", "home")),
            nudge(2, """{"type":"immediately"}""", rule("EXACT", "Settings")),
            nudge(3, """{"type":"immediately"}""", rule("CONTAINS", "store")),
            nudge(4, """{"type":"immediately"}""", rule("STARTS_WITH", "chat/")),
            nudge(5, """{"type":"immediately"}""", rule("ENDS_WITH", "/done")),
            nudge(6, """{"type":"immediately"}""", rule("PATTERN", "profile/*/edit")),
            nudge(7, """{"type":"immediately"}""", rule("REGEX", "^order-\\d+$")),
            nudge(8, """{"type":"immediately"}""", rule("CONTAINS", "help") + "," + rule("EXACT", "help/private", exclude = true)),
        )
        val expected = mapOf(
            "Home/" to setOf(1), "Settings" to setOf(2), "settings" to emptySet(), "the-store" to setOf(3),
            "chat/9" to setOf(4), "my-chat/9" to emptySet(), "flow/done" to setOf(5), "profile/7/edit" to setOf(6),
            "profile/7" to emptySet(), "order-12" to setOf(7), "order-12x" to emptySet(), "help/faq" to setOf(8),
            "help/private" to emptySet(),
        )
        assertEquals(expected, expected.keys.associateWith { engagement.shownOn(it) })
    }

    @Test
    fun triggersShowOnlyOnTheirOwnKindOfSignal() {
        val engagement = engagement(
            nudge(1, """{"type":"event","data":{"event":"Chat Opened"}}"""),
            nudge(2, """{"type":"none"}"""),
            nudge(3, """{"type":"user_confusion"}"""),
            nudge(4, """{"type":"element_clicked","data":{"selector":"buy"}}"""),
        )
        assertEquals(emptySet<Int>(), engagement.shownOn("home"))
        engagement.forwardEvent(BaseEvent().apply { eventType = "Chat Closed" })
        // The core's own lifecycle events, tracked back through Amplitude, trigger nothing.
        engagement.forwardEvent(BaseEvent().apply { eventType = "[Engagement] Guide Shown" })
        assertEquals(emptySet<Int>(), engagement.shown())
        engagement.forwardEvent(BaseEvent().apply { eventType = "Chat Opened" })
        assertEquals(setOf(1), engagement.shown())
        // One nudge at a time: a second signal waits until the first is closed.
        engagement.contextManager.evaluate("window.engagement._.messageBus.publish('user_inactive')")
        assertEquals(setOf(1), engagement.shown())
        engagement.closeAll()
        engagement.contextManager.evaluate("window.engagement._.messageBus.publish('user_inactive')")
        assertEquals(setOf(3), engagement.shown())
        engagement.closeAll()
        val click = "window.engagement._.messageBus.publish('click', {event: {type: 'click', target: {identifier: '%s'}}})"
        engagement.contextManager.evaluate(click.format("other"))
        assertEquals(emptySet<Int>(), engagement.shown())
        engagement.contextManager.evaluate(click.format("buy"))
        assertEquals(setOf(4), engagement.shown())
        engagement.closeAll()
        engagement.show("k2")
        assertEquals(setOf(2), engagement.shown())
    }

    @Test
    fun limitsStopCompletedSnoozedAndCooledDownNudges() {
        val lifecycle = ""","lifecycleConfig":{"stopShowingIfCompleted":true,"cooldownLimits":[{"max":2,"period":"day","periodCount":1}]}"""
        val engagement = engagement(
            nudge(1, """{"type":"immediately"}""", rule("EXACT", "home"), lifecycle),
            nudge(2, """{"type":"immediately"}""", rule("EXACT", "chat"), lifecycle),
            nudge(3, """{"type":"immediately"}""", rule("EXACT", "store")),
        )
        assertEquals(setOf(1), engagement.shownOn("home"))
        engagement.execNudgeAction(1, CompleteAction(), ButtonMeta())
        assertEquals(emptySet<Int>(), engagement.shownOn("home"))
        assertEquals(setOf(2), engagement.shownOn("chat"))
        assertEquals(setOf(2), engagement.shownOn("chat"))
        // Closed, not completed: the cooldown (2 a day) stops a third showing.
        assertEquals(emptySet<Int>(), engagement.shownOn("chat"))
        assertEquals(setOf(3), engagement.shownOn("store"))
        engagement.execNudgeAction(3, SnoozeAction(), ButtonMeta())
        assertEquals(emptySet<Int>(), engagement.shownOn("store"))
        assertEquals(listOf("completed", "active", "snoozed"), engagement.list().map { it.status })
    }

    @Test
    fun determineActionFollowsTheSurveyAnswer() {
        val engagement = engagement(boot = false)
        val nps = NudgeStep(content = listOf(SurveyRatingBlock("nps", SurveyRatingMeta(
            SurveyRatingType.NPS, "No", "Yes", 10,
            conditionalActions = listOf(NudgeConditionalAction(OperatorType.GREATER_THAN_OR_EQUAL, JsonPrimitive(9), GoToNudgeStepAction(2))),
            defaultAction = StepForwardAction(),
        ))))
        val next = ButtonMeta(action = StepForwardAction())
        assertEquals(GoToNudgeStepAction(2), engagement.determineAction(nps, next, SurveyResponseNPS("nps", 9, 10)))
        assertEquals(StepForwardAction(), engagement.determineAction(nps, next, SurveyResponseNPS("nps", 3, 10)))
        assertEquals(StepBackAction(), engagement.determineAction(nps, ButtonMeta(action = StepBackAction()), SurveyResponseNPS("nps", 9, 10)))
        assertEquals(CompleteAction(), engagement.determineAction(NudgeStep(), ButtonMeta(), null))
        val list = NudgeStep(content = listOf(SurveyListBlock("pick", SurveyListMeta(
            listOf("Ann", "Bob"), "multiple", "list",
            conditionalActions = listOf(
                NudgeConditionalAction(OperatorType.EQUALS, JsonPrimitive("Bob"), DismissAction()),
                NudgeConditionalAction(OperatorType.CONTAINS, JsonPrimitive("Ann"), GoToNudgeStepAction(1)),
            ),
        ))))
        assertEquals(DismissAction(), engagement.determineAction(list, ButtonMeta(), SurveyResponseSelect("pick", 1, "Bob")))
        assertEquals(CompleteAction(), engagement.determineAction(list, ButtonMeta(), SurveyResponseSelect("pick", 2, "Other", "Cy")))
        assertEquals(GoToNudgeStepAction(1), engagement.determineAction(list, ButtonMeta(), SurveyResponseMultiSelect("pick", listOf(0), listOf("Ann"))))
    }
}
