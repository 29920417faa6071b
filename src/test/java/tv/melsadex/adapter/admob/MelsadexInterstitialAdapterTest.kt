/*
 * Runs the interstitial adapter through MediationHost, which writes each callback as a line to a
 * PrintStream. The host takes text commands against the activity: an adapter class name followed
 * by JSON with a "parameter" loads the ad, "tap <label>" clicks the view with that label, and
 * "show" shows the ad. run clears the buffer before each command, so it returns only that
 * command's non-empty lines. The tests check the order of callbacks, the error code given for each
 * kind of bad parameter, network state or disabled-ads flag, and the show failures.
 */
package tv.melsadex.adapter.admob

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import com.google.android.gms.ads.mediation.MediationHost
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Melsadex adapter as Google Mobile Ads runs it: through the host stand-in, by class name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MelsadexInterstitialAdapterTest {
    private val buffer = ByteArrayOutputStream()
    /**
     * Autoflush is on, so each line reaches the buffer before command returns.
     */
    private val host = MediationHost(PrintStream(buffer, true))
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = MelsadexInterstitialAdapter::class.java.name
    /**
     * A valid parameter set with all three keys; the failure tests below remove or spoil one of
     * them.
     */
    private val valid = """{"articleUrl":"https://example.com/a","widgetId":"w1","installationKey":"k1"}"""

    private fun run(command: String): List<String> {
        buffer.reset()
        host.command(activity, command)
        return buffer.toString().lines().filter { it.isNotEmpty() }
    }

    /** The README's example: initialize, load, show, tap the ad, close it. */
    @Test
    fun loadsAndShowsAnInterstitial() {
        // The three outputs are joined; lines[0] is the version line, and the first three lines
        // come before the callbacks checked below.
        val lines = run("$adapter {\"parameter\": $valid}") + run("tap Melsadex ad") + run("tap Close ad")
        lines.forEach(::println)
        assertEquals("admob: $adapter version 23.6.0, SDK version 6.1.0", lines[0])
        assertEquals(
            listOf("onSuccess", "showAd", "onAdOpened", "reportAdImpression", "tap Melsadex ad", "reportAdClicked",
                "tap Close ad", "onAdClosed"),
            lines.drop(3).map { it.removePrefix("admob: ") })
        // After the close, the close view is gone, so a second tap reports that no such view
        // exists.
        assertEquals(listOf("admob: tap Close ad: no such view"), run("tap Close ad"))
    }

    @Test
    fun loadFailuresGiveTheirErrorCodes() {
        // The failure callback is the last line of the load output.
        fun failure(parameters: String) = run("$adapter $parameters").last()
        assertTrue(failure("{}").startsWith("admob: onFailure AdError(code=1, message=Server parameters are missing"))
        assertTrue(failure("""{"parameter": ""}""").contains("code=1, message=Server parameters are missing"))
        // A missing or empty parameter counts as missing, while a blank string, broken JSON or an
        // object without widgetId and installationKey counts as invalid.
        assertTrue(failure("""{"parameter": "  "}""").contains("code=1, message=Invalid server parameters"))
        assertTrue(failure("""{"parameter": "{oops"}""").contains("code=1, message=Invalid server parameters"))
        assertTrue(failure("""{"parameter": {"articleUrl": "x"}}""").contains("code=1, message=Invalid server parameters"))
        // FAILED placements: the reason goes through MelsadexAdMobErrorMapper.
        assertTrue(failure("""{"parameter": {"articleUrl":"ftp://a","widgetId":"w","installationKey":"k"}}""")
            .contains("code=1, message=invalid_config: articleUrl"))
        // An articleUrl with an ftp scheme or a blank widgetId gives an invalid_config reason,
        // still with code 1.
        assertTrue(failure("""{"parameter": {"articleUrl":"https://a","widgetId":" ","installationKey":"k"}}""")
            .contains("code=1, message=invalid_config: widgetId"))
        val context = RuntimeEnvironment.getApplication()
        // With no active network, a valid load fails with code 2.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(failure("""{"parameter": $valid}""").contains("code=2, message=network_error"))
        // The network is still off here, yet the result is no_fill, so the disabled flag is
        // checked before connectivity; commit writes the flag before the load runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MelsadexAdsDisabled", true).commit()
        assertTrue(failure("""{"parameter": $valid}""").contains("code=3, message=no_fill"))
        // Internal reasons map to codes: a timeout gives 2, and an unrecognized reason gives 0.
        assertEquals(2, MelsadexAdMobErrorMapper.mapInternalToAdMobError("Request timeout"))
        assertEquals(0, MelsadexAdMobErrorMapper.mapInternalToAdMobError("Unknown error"))
    }

    @Test
    fun showIsRefused() {
        run("$adapter {\"parameter\": $valid}")
        buffer.reset()
        // Showing with the Application context instead of an Activity fails with code 0.
        host.show(RuntimeEnvironment.getApplication())
        assertTrue(buffer.toString().contains("onAdFailedToShow AdError(code=0, message=Context is not an Activity"))
        // Already showing, so not ready.
        assertTrue(run("show").last().contains("code=0, message=Interstitial ad is not ready"))
        activity.finish()
        // A load through the host is followed by a show (see showAd after onSuccess above), so
        // with the activity finished the last line is a show failure.
        assertTrue(run("$adapter {\"parameter\": $valid}").last().contains("code=0, message=Failed to show interstitial ad"))
    }
}
