/*
 * Tests the Amplitude guides React module under MainApplication, whose startup creates the
 * Amplitude instance and the engagement the module calls into. One EngagementServer serves the
 * whole class. Its URL is published through the `engagement.serverUrl` system property, and the
 * previous value is restored afterwards so later classes see what they saw before. Each call gets
 * a RecordingPromise, and the test reads back the value or error code it was settled with. The
 * tests cover configure, each call while an engagement exists, and the error codes once it is
 * cleared or an argument is blank.
 */
package ai.character.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.amplitude.android.Amplitude;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.EngagementServer;

/** Each AmplitudeGuidesModule call through the app's engagement, and its error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AmplitudeGuidesModuleTest {
  private static EngagementServer server;
  /**
   * System.setProperty returns the value it replaces, or null when there was none. stopServer uses
   * that to restore the property.
   */
  private static String previousServerUrl;
  /**
   * The cast relies on this module being the first one the package creates.
   */
  private final AmplitudeGuidesModule guides =
      (AmplitudeGuidesModule)
          new AmplitudeGuidesPackage()
              .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()))
              .get(0);

  @BeforeClass
  public static void startServer() throws Exception {
    server = EngagementServer.start();
    previousServerUrl = System.setProperty("engagement.serverUrl", server.getUrl());
  }

  @AfterClass
  public static void stopServer() {
    // A null previous value means the property did not exist before, so it is removed instead of
    // being set to null.
    if (previousServerUrl == null) System.clearProperty("engagement.serverUrl");
    else System.setProperty("engagement.serverUrl", previousServerUrl);
    server.stop();
  }

  private static RecordingPromise promise() {
    return new RecordingPromise();
  }

  @Test
  public void configureRejectsABlankKeyAndSetsTheIds() {
    RecordingPromise blank = promise();
    // A key of only whitespace is rejected with an error code and does not resolve.
    guides.configure(" ", "user-1", "device-1", blank);
    assertEquals("amplitude_guides_invalid_api_key", blank.code);

    RecordingPromise configured = promise();
    // The user id is padded with spaces here, and the assertion below shows it is trimmed before
    // being set on Amplitude.
    guides.configure("key", " user-1 ", "device-1", configured);
    assertEquals(true, configured.value);
    Amplitude amplitude = MainApplication.getAmplitudeInstance();
    assertEquals("user-1", amplitude.getUserId());
    assertEquals("device-1", amplitude.getDeviceId());
  }

  @Test
  public void callsReachTheEngagementUntilShutdown() {
    RecordingPromise screen = promise();
    guides.screen("Home", screen);
    assertEquals(true, screen.value);
    RecordingPromise event = promise();
    guides.forwardEvent("Song Played", JavaOnlyMap.from(Collections.singletonMap("genre", "jazz")), event);
    assertEquals(true, event.value);
    RecordingPromise url = promise();
    // A link that is not a guide link resolves false rather than rejecting.
    guides.handleUrl("https://example.com/not-a-guide-link", url);
    assertEquals(false, url.value);
    RecordingPromise preview = promise();
    // A preview link on the app's scheme is handled and resolves true.
    guides.handleUrl("amp-key://gs/preview/103", preview);
    assertEquals(true, preview.value);

    RecordingPromise shutdown = promise();
    guides.shutdown(shutdown);
    assertEquals(true, shutdown.value);
    // Shutdown also clears the engagement held by MainApplication.
    assertNull(MainApplication.getAmplitudeEngagement());
  }

  @Test
  public void withoutAnEngagementCallsFailAsTheModuleSays() {
    // Clearing the engagement sends every call below down its not-initialized path.
    MainApplication.clearAmplitudeEngagement();
    RecordingPromise shutdown = promise();
    guides.shutdown(shutdown);
    // With no engagement, shutdown and forwardEvent resolve false. Screen and handleUrl reject
    // with `amplitude_engagement_not_initialized` instead.
    assertEquals(false, shutdown.value);
    RecordingPromise screen = promise();
    guides.screen("Home", screen);
    assertEquals("amplitude_engagement_not_initialized", screen.code);
    RecordingPromise url = promise();
    guides.handleUrl("amp-key://gs/preview/1", url);
    assertEquals("amplitude_engagement_not_initialized", url.code);
    RecordingPromise event = promise();
    guides.forwardEvent("Song Played", null, event);
    assertEquals(false, event.value);

    // Arguments are still validated with no engagement: a blank screen, an empty URL and a null
    // event type each get their own error code.
    RecordingPromise blankScreen = promise();
    guides.screen(" ", blankScreen);
    assertEquals("amplitude_guides_invalid_screen", blankScreen.code);
    RecordingPromise blankUrl = promise();
    guides.handleUrl("", blankUrl);
    assertEquals("amplitude_guides_invalid_url", blankUrl.code);
    RecordingPromise blankEvent = promise();
    guides.forwardEvent(null, null, blankEvent);
    assertEquals("amplitude_guides_invalid_event_type", blankEvent.code);
    // This confirms the invalid event type was only rejected and never also resolved.
    assertFalse(blankEvent.resolved);
  }
}
