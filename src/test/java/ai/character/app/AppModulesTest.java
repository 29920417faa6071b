/*
 * Tests three React native modules: GPP consent, Braze startup and device info. Each module is the
 * first one its package creates, bound to a context over the Robolectric application. GPP values
 * come from the default SharedPreferences under their IAB keys. Braze is checked through the
 * fields the test reads on the Braze classes. Device info is checked on its map's size and on
 * values taken from the running device.
 */
package ai.character.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;

import com.braze.Braze;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** GPP consent read, runtime Braze and device info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppModulesTest {
  private final ReactApplicationContext context =
      new ReactApplicationContext(RuntimeEnvironment.getApplication());

  /**
   * T is inferred from the variable being assigned. A package whose first module has another type
   * fails with a ClassCastException at that assignment.
   */
  @SuppressWarnings("unchecked")
  private <T> T module(ReactPackage reactPackage) {
    return (T) reactPackage.createNativeModules(context).get(0);
  }

  @Test
  public void gppConsentIsReadFromDefaultPreferences() {
    GppConsentStorageModule gpp = module(new GppConsentStoragePackage());
    RecordingPromise absent = new RecordingPromise();
    gpp.getGppConsentInfo(absent);
    // With nothing stored, the map still holds the `gppString` key, with a null value.
    assertTrue(((ReadableMap) absent.value).hasKey("gppString"));
    assertNull(((ReadableMap) absent.value).getString("gppString"));

    // commit() writes synchronously, so the next read sees both values.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("IABGPP_HDR_GppString", "DBABMA~CPXxRfAPXxRfAAfKABENB")
        .putString("IABGPP_GppSID", "2")
        .commit();
    RecordingPromise stored = new RecordingPromise();
    gpp.getGppConsentInfo(stored);
    ReadableMap info = (ReadableMap) stored.value;
    assertEquals("DBABMA~CPXxRfAPXxRfAAfKABENB", info.getString("gppString"));
    // The value stored under `IABGPP_GppSID` comes back as `gppSid`.
    assertEquals("2", info.getString("gppSid"));
  }

  @Test
  public void brazeInitializeDisableAndWipe() {
    BrazeInitializerModule braze = module(new BrazeInitializerPackage());
    RecordingPromise blank = new RecordingPromise();
    // A blank key is rejected. wipeData before any successful initialize is rejected too.
    braze.initialize("  ", "sdk.example.com", blank);
    assertEquals("BRAZE_INITIALIZE_ERROR", blank.code);
    RecordingPromise notYet = new RecordingPromise();
    braze.wipeData(notYet);
    assertEquals("BRAZE_WIPE_DATA_ERROR", notYet.code);

    RecordingPromise first = new RecordingPromise();
    // The padded key and endpoint are trimmed, as the assertions below show.
    braze.initialize(" key-1 ", " sdk.example.com ", first);
    assertEquals(true, first.value);
    assertTrue(braze.isInitialized());
    assertTrue(Braze.sdkEnabled);
    assertEquals("key-1", Braze.config.apiKey);
    assertEquals("sdk.example.com", Braze.getInstance(context).instanceConfig.customEndpoint);
    RecordingPromise second = new RecordingPromise();
    braze.initialize("key-2", "sdk.example.com", second);
    // A second initialize is rejected with a message, not an error code alone.
    assertEquals("Braze has already been initialized.", second.message);

    // wipeData adds one wipe, and disable(true) adds another, hence wipes + 2.
    int wipes = Braze.dataWipes;
    braze.wipeData(new RecordingPromise());
    braze.disable(true, new RecordingPromise());
    assertEquals(wipes + 2, Braze.dataWipes);
    assertFalse(Braze.sdkEnabled);
    // Disabling also resets the module's own initialized flag.
    assertFalse(braze.isInitialized());
  }

  @Test
  public void deviceInfoIsReadFromTheDevice() {
    DeviceInfoModule deviceInfo = module(new DeviceInfoPackage());
    assertEquals("DeviceInfo", deviceInfo.getName());
    RecordingPromise first = new RecordingPromise();
    deviceInfo.getDeviceInfo(first);
    ReadableMap info = (ReadableMap) first.value;
    // The map holds exactly 13 entries, so adding or removing a field breaks this count.
    assertEquals(13, info.toHashMap().size());
    assertEquals(context.getPackageName(), info.getString("appId"));
    assertEquals(Build.VERSION.RELEASE, info.getString("platformVersion"));
    // The locale comes from the test environment's default locale.
    assertEquals("en-US", info.getString("locale"));

    // A second call gives the same vendor identifier, so it stays stable between calls.
    RecordingPromise second = new RecordingPromise();
    deviceInfo.getDeviceInfo(second);
    assertEquals(
        info.getString("uniqueVendorIdentifier"),
        ((ReadableMap) second.value).getString("uniqueVendorIdentifier"));
  }
}
