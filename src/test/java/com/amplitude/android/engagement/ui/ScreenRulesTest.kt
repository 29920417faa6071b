/*
 * Tests the rules behind the nudge views without showing any nudge. These include CSS strings
 * converted to Compose colors, sizes, weights and shadows, and var() references resolved across a
 * JSONObject of variables. They also cover a server theme merged over a mode's defaults, pin
 * placement around a target rectangle, and the typewriter's frames. The last test checks that
 * AnimationCoordinator's queue still runs a waiting animation when the running one is cancelled.
 * Robolectric supplies Android classes these need, such as Rect and org.json.
 */
package com.amplitude.android.engagement.ui

import android.app.Application
import android.graphics.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import com.amplitude.android.engagement.ui.formfactors.AnimationCoordinator
import com.amplitude.android.engagement.ui.formfactors.TextAnimationType
import com.amplitude.android.engagement.ui.formfactors.TypewriterAnimation
import com.amplitude.android.engagement.ui.formfactors.placePinNudge
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.android.engagement.ui.theme.convertCssToAndroid
import com.amplitude.android.engagement.ui.theme.resolveCSSVariables
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules under the screens: CSS values and themes, pin placement, the typewriter's frames. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class ScreenRulesTest {
    @Test
    fun cssValuesBecomeAndroidValues() {
        // A six-digit hex color gets full alpha. An eight-digit hex moves its last pair, 80, to
        // the front as the alpha of the ARGB value.
        assertEquals(Color(0xFF1E61F0), convertCssToAndroid("#1e61f0"))
        assertEquals(Color(0x80FF0000), convertCssToAndroid("#ff000080"))
        assertEquals(0.5f, (convertCssToAndroid("rgba(0, 0, 0, 0.5)") as Color).alpha, 0.01f)
        assertEquals(12f, convertCssToAndroid("12px"))
        // 1.5rem becomes 24, so the conversion counts a rem as 16 px. Numeric and named weights
        // both come back as integers, with bold at 700.
        assertEquals(24f, convertCssToAndroid("1.5rem"))
        assertEquals(600, convertCssToAndroid("600"))
        assertEquals(700, convertCssToAndroid("bold"))
        assertEquals("Inter, sans-serif", convertCssToAndroid("Inter, sans-serif"))
        assertEquals(CSSShadow(0f, 4f, 12f, 2f, Color.Black), CSSShadow.fromString("0px 4px 12px 2px rgba(0,0,0,.1)", Color.Black))
    }

    @Test
    fun variablesResolveThroughChainsAndFallbacks() {
        // --b follows --a; --c falls back to 4px because --missing is absent; --d shows
        // substitution inside a longer value.
        val resolved = resolveCSSVariables(JSONObject("""{"--a":"#fff","--b":"var(--a)","--c":"var(--missing, 4px)","--d":"0 var(--c) red"}"""))
        assertEquals("#fff", resolved.get("--b"))
        assertEquals("4px", resolved.get("--c"))
        assertEquals("0 4px red", resolved.get("--d"))
    }

    @Test
    fun aServerThemeOverridesTheDefaultsOfItsMode() {
        // The mode is darkMode, yet the assertions expect the lightMode variable overrides to set
        // the accent and padding. The dark component overrides style the primary button, and the
        // background keeps Theme.dark's default.
        val theme = Theme.fromThemeObjectJsonObject(
            JSONObject(
                """{"mode":"darkMode","theme":{
                   "lightMode":{"varOverrides":{"--base-accent":"#00ff00","--layout-padding":"20px"}},
                   "darkMode":{"componentOverrides":{"primaryButton":{"color":"#000000","borderRadius":"2px"}}}}}""",
            ),
        )
        assertEquals(Color(0xFF00FF00), theme.accentColor)
        assertEquals(20f, theme.padding)
        // The overrides set only the button's text color and radius, so its background follows the
        // overridden accent.
        assertEquals(Color(0xFF00FF00), theme.buttonPrimary.backgroundColor)
        assertEquals(Color.Black, theme.buttonPrimary.contentColor)
        assertEquals(2f, theme.buttonPrimary.cornerRadius)
        assertEquals(Theme.dark.backgroundPrimaryColor, theme.backgroundPrimaryColor)
    }

    @Test
    fun aPinGoesBelowItsTargetUnlessOnlyAboveHasRoom() {
        val card = IntSize(200, 100)
        // The screen is 320 by 470. Below the target, y is 80 + 12 = 92. Centering the 200-wide
        // card on x 35 gives -65, which is clamped to 8.
        val below = placePinNudge(Rect(10, 50, 60, 80), card, 320f, 470f)
        assertTrue(below.isBelowTarget)
        assertEquals(8f, below.pos.x) // kept on screen
        assertEquals(92f, below.pos.y)
        // Below would end at 440 + 12 + 100 = 552, past 470, so the card goes above at 400 - 12 -
        // 100 = 288. Centered x 150 would end at 350, so it is clamped to 320 - 200 - 8 = 112.
        val above = placePinNudge(Rect(200, 400, 300, 440), card, 320f, 470f)
        assertFalse(above.isBelowTarget)
        assertEquals(112f, above.pos.x)
        assertEquals(288f, above.pos.y)
    }

    @Test
    fun theTypewriterRevealsLinksWhole() = runBlocking {
        val frames = mutableListOf<String>()
        var finished = false
        // The link arrives whole: its label grows inside the brackets while the brackets and URL
        // appear at once, so no frame holds half a link.
        TypewriterAnimation(0).animate("Hi [ab](u)", { frames += it }) { finished = true }
        assertEquals(listOf("", "H", "Hi", "Hi ", "Hi [a](u)", "Hi [ab](u)"), frames)
        assertTrue(finished)
        assertEquals(TextAnimationType.TYPEWRITER, TextAnimationType.fromString("typewriter"))
        assertEquals(TextAnimationType.NONE, TextAnimationType.fromString(null))
    }

    @Test
    fun aQueuedAnimationStillRunsWhenTheRunningOneLeaves() = runBlocking {
        val coordinator = AnimationCoordinator()
        var shown = ""
        // The running animation holds the coordinator for 60 seconds, and yield lets it start
        // before the second one queues. Cancelling it runs finishAnimation from its finally block,
        // which must release the queued animation.
        val running = launch { coordinator.startAnimation { try { delay(60_000) } finally { coordinator.finishAnimation() } } }
        yield()
        coordinator.startAnimation { try { delay(1); shown = "queued" } finally { coordinator.finishAnimation() } }
        running.cancelAndJoin()
        assertEquals("queued", shown)
        assertTrue(coordinator.areAllAnimationsComplete.value)
    }
}
