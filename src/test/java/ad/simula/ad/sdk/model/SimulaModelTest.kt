package ad.simula.ad.sdk.model

import ad.simula.ad.sdk.network.AdBehaviorDto
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.toDomain
import ad.simula.ad.sdk.util.ColorUtil
import ad.simula.ad.sdk.util.FontUtil
import ad.simula.ad.sdk.util.ParsedDimension
import ad.simula.ad.sdk.util.parseColor
import ad.simula.ad.sdk.util.parseDimension
import ad.simula.ad.sdk.util.percent
import ad.simula.ad.sdk.util.px
import android.app.Application
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimulaModelTest {
    private fun behavior(json: String) = SimulaApiClient.json.decodeFromString<AdBehaviorDto>(json).toDomain()!!

    @Test fun behaviourTokensParseLooselyWithDefaults() {
        // Tokens are trimmed and lowercased, and spaces and hyphens both become underscores, so "
        // End-Screen 2-Open " matches end_screen_2_open.
        assertEquals("end_screen_2_open", " End-Screen 2-Open ".normalizeBehaviorToken())
        val b = behavior("""{"closeBehavior":{"treatment":"Reward Or Close-Label","position":"BOTTOM-LEFT"},
            "autoStoreRedirect":{"enabled":true,"trigger":"end screen 2 open"},"extra":1}""")
        // The JSON gives no delaySeconds or colour, so the result carries 0 and #FFFFFF.
        assertEquals(CloseBehavior(0, CloseTreatment.REWARD_OR_CLOSE_LABEL, ClosePosition.BOTTOM_LEFT, "#FFFFFF"), b.closeBehavior)
        assertEquals(AutoStoreRedirect(true, AutoStoreRedirectTrigger.END_SCREEN_2_OPEN), b.autoStoreRedirect)
        // Unknown tokens fall back; absent parts take their defaults.
        val unknown = behavior("""{"closeBehavior":{"treatment":"sparkles","position":"middle"},"autoStoreRedirect":{"trigger":"?"}}""")
        assertEquals(CloseBehavior(), unknown.closeBehavior)
        assertEquals(AutoStoreRedirect(), unknown.autoStoreRedirect)
        assertEquals(AdBehavior(), behavior("{}"))
        // A zero bid gives no value at all; a bid of 1.5 becomes 1500 micros, a factor of 1000.
        assertNull(AdValue.fromBidCpm(0.0))
        assertEquals(AdValue(1500), AdValue.fromBidCpm(1.5))
    }

    @Test fun themesResolveWithDefaults() {
        val inv = MiniGameInvitationTheme().resolve()
        assertEquals(16, inv.cornerRadius)
        assertEquals(Color(0, 0, 0, 165), inv.backgroundColor)
        assertEquals(Color.White, inv.titleTextColor)
        assertEquals(Color(0xFF3B82F6), inv.ctaColor)
        assertEquals(FontFamily.Default, inv.font)
        // textColor alone recolours title, sub and CTA text.
        val red = MiniGameInvitationTheme(textColor = "#f00", titleTextColor = "rgb(0, 128, 0)", fontFamily = "'Fira Code', monospace").resolve()
        assertEquals(Color.Red, red.subTextColor)
        assertEquals(Color(0, 128, 0), red.titleTextColor)
        assertEquals(FontFamily.Monospace, red.font)
        // An eight-digit hex reads as RRGGBBAA, so #11223380 becomes Color(0x80112233); the blank
        // pulsateColor takes the background colour, and an unset border is transparent.
        val button = MiniGameButtonTheme(backgroundColor = "#11223380", pulsateColor = "  ").resolve()
        assertEquals(Color(0x80112233), button.pulsateColor)
        assertEquals(Color.Transparent, button.borderColor)
        assertEquals(Color(0xFF0B0B0F), MiniGameTheme().resolve().backgroundColor)
        assertEquals(FontFamily.SansSerif, MiniGameTheme().resolve().titleFont)
        assertEquals(120, MiniGameInterstitialTheme().resolve().avatarSize)
        assertEquals(Color(0xFF3D9A66), CharacterSelectorTheme().resolve().badgeColor)
    }

    /**
     * Bad input yields the given fallback, or black when none is passed, instead of an exception.
     */
    @Test fun cssValuesNeverThrow() {
        assertEquals(Color(0xFF000080), ColorUtil.parseColor("navy"))
        assertEquals(Color.Black, ColorUtil.parseColor("not-a-colour"))
        assertEquals(Color.Gray, parseColor("#zz", Color.Gray))
        assertEquals(Color.Gray, parseColor(null, Color.Gray))
        assertEquals(FontFamily.Serif, FontUtil.parseFont("Georgia, serif"))
        assertEquals(ParsedDimension.Percent(90f), parseDimension("90%", 1.px))
        // Leading spaces are trimmed, and a value that does not parse, such as "wide", returns the
        // passed default.
        assertEquals(ParsedDimension.Px(16f), parseDimension(" 16px", 1.percent))
        assertEquals(1.px, parseDimension("wide", 1.px))
    }
}
