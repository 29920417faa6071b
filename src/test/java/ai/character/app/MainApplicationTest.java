/*
 * Tests MainApplication's startup and the React setup it provides, with the engagement pointed at
 * a local EngagementServer through the `engagement.serverUrl` system property. The first test
 * checks what onCreate set up. It then checks that launching MainActivity reaches both Braze's
 * lifecycle listener and the React context, and how the engagement behaves when cleared and set up
 * again. The second test checks the React host's bundle settings. It also checks the package list:
 * the autolinked packages come first, class by class, then the app's own packages, whose module
 * names are compared as an ordered list.
 */
package ai.character.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.braze.BrazeActivityLifecycleCallbackListener;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.livekit.reactnative.LiveKitReactNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.EngagementServer;

/** The app's start and its package list, with the engagement on its server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest {
  private static EngagementServer server;
  /**
   * This keeps the value setProperty replaced, or null, so stopServer can restore the property or
   * remove it.
   */
  private static String previousServerUrl;

  @BeforeClass
  public static void startServer() throws Exception {
    server = EngagementServer.start();
    previousServerUrl = System.setProperty("engagement.serverUrl", server.getUrl());
  }

  @AfterClass
  public static void stopServer() {
    if (previousServerUrl == null) System.clearProperty("engagement.serverUrl");
    else System.setProperty("engagement.serverUrl", previousServerUrl);
    server.stop();
  }

  @Test
  public void onCreateSetsUpTheApp() throws Exception {
    // The cast holds because @Config names MainApplication as the application, so Robolectric has
    // already run its onCreate.
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    assertSame(app, LiveKitReactNative.application);
    assertNotNull(MainApplication.getAmplitudeInstance());
    assertNotNull(MainApplication.getAmplitudeEngagement());
    assertTrue(SoLoader.isInitialized());
    assertSame(OpenSourceMergedSoMapping.INSTANCE, SoLoader.externalSoMapping);

    // setup() takes the activity through to resumed. The Braze listener records it, and the React
    // instance manager takes it as the current activity.
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertSame(activity, BrazeActivityLifecycleCallbackListener.resumedActivity);
    assertSame(
        activity,
        app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getCurrentActivity());

    // Clearing the engagement also clears the Amplitude instance.
    MainApplication.clearAmplitudeEngagement();
    assertNull(MainApplication.getAmplitudeInstance());
    assertNull(MainApplication.getAmplitudeEngagement());
    // A blank key fails and creates nothing. A key padded with spaces succeeds.
    assertFalse(MainApplication.initializeAmplitudeEngagement(app, "  "));
    assertNull(MainApplication.getAmplitudeEngagement());
    assertTrue(MainApplication.initializeAmplitudeEngagement(app, " key "));
    assertNotNull(MainApplication.getAmplitudeEngagement());
  }

  @Test
  public void packagesAreTheAutolinkedOnesThenTheAppsInOrder() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactInstanceManager react = app.getReactNativeHost().getReactInstanceManager();
    assertEquals("index", react.getJSMainModulePath());
    assertEquals("assets://index.android.bundle", react.getJSBundleFile());
    // Developer support is off, so the bundle is loaded from assets.
    assertFalse(react.getDevSupportEnabled());

    List<ReactPackage> autolinked = new PackageList(app).getPackages();
    List<ReactPackage> packages = react.getPackages();
    // The app adds exactly 14 packages after the autolinked ones. The loop checks that the
    // autolinked part keeps its order.
    assertEquals(autolinked.size() + 14, packages.size());
    for (int i = 0; i < autolinked.size(); i++) {
      assertSame(autolinked.get(i).getClass(), packages.get(i).getClass());
    }
    // This compares against the key set's iteration order, so the order in which modules are
    // registered is part of what is tested.
    assertEquals(
        Arrays.asList(
            "CloudX", "DeviceInfo", "MetaPrivacy", "AppLovinPrivacy", "UnityAdsPrivacy",
            "PanglePrivacy", "VunglePrivacy", "MolocoPrivacy", "MelsadexPrivacy", "FyberPrivacy",
            "MintegralPrivacy", "InMobiPrivacy", "AmplitudeGuidesModule", "BrazeInitializer",
            "GppConsentStorage"),
        new ArrayList<>(react.getNativeModules().keySet()));
  }
}
