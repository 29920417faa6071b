/*
 * Tests each ad network's privacy module through the same path: its package creates it, the test
 * calls it with a RecordingPromise, and then reads the state the call left in that SDK's static
 * fields. Those fields are static, so they keep their values between tests, and each test checks
 * only the fields its own calls set. Where a test makes several calls, only some promises are
 * kept, and the rest of the calls are checked through the fields they write. Several tests also
 * pin how arguments map onto SDK values, such as a boolean becoming a status of 1 or the order of
 * arguments.
 */
package ai.character.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.inmobi.sdk.InMobiSdk;
import com.mbridge.msdk.out.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.moloco.sdk.publisher.privacy.MolocoPrivacy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The consent modules: each call goes package -> module -> SDK stand-in and resolves true. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentModulesTest {
  private final ReactApplicationContext context =
      new ReactApplicationContext(RuntimeEnvironment.getApplication());

  /**
   * T is inferred from the assigned variable. The unchecked cast fails at that assignment if the
   * package's first module has another type.
   */
  @SuppressWarnings("unchecked")
  private <T> T module(ReactPackage reactPackage) {
    return (T) reactPackage.createNativeModules(context).get(0);
  }

  /**
   * The promise must resolve with Boolean true, not just any value.
   */
  private static void assertResolvedTrue(RecordingPromise promise) {
    assertEquals(true, promise.value);
  }

  @Test
  public void metaLimitedDataUse() {
    MetaPrivacyModule meta = module(new MetaPrivacyPackage());
    RecordingPromise enabled = new RecordingPromise();
    meta.enableLDU(enabled);
    assertResolvedTrue(enabled);
    // Enabling LDU sets the options to exactly {"LDU"} with a country of 0.
    assertArrayEquals(new String[] {"LDU"}, AdSettings.dataProcessingOptions);
    assertEquals(Integer.valueOf(0), AdSettings.dataProcessingCountry);

    RecordingPromise disabled = new RecordingPromise();
    meta.disableLDU(disabled);
    assertResolvedTrue(disabled);
    // Disabling clears the options to an empty array and the country to null.
    assertEquals(0, AdSettings.dataProcessingOptions.length);
    assertNull(AdSettings.dataProcessingCountry);
  }

  @Test
  public void appLovinConsentAndDoNotSell() {
    AppLovinPrivacyModule appLovin = module(new AppLovinPrivacyPackage());
    RecordingPromise promise = new RecordingPromise();
    appLovin.setHasUserConsent(true, promise);
    // This call's promise is not kept, so only its effect on doNotSell is checked below.
    appLovin.setDoNotSell(false, new RecordingPromise());
    assertResolvedTrue(promise);
    assertEquals(true, AppLovinPrivacySettings.hasUserConsent);
    assertEquals(false, AppLovinPrivacySettings.doNotSell);
  }

  @Test
  public void unityConsentIsCommitted() {
    UnityAdsPrivacyModule unity = module(new UnityAdsPrivacyPackage());
    RecordingPromise promise = new RecordingPromise();
    unity.setUnityAdsConsent("gdpr.consent", true, promise);
    assertResolvedTrue(promise);
    // The consent is stored under the key passed in, in the committed metadata, which shows the
    // module committed it.
    assertEquals(true, MetaData.committed.get("gdpr.consent"));
  }

  @Test
  public void pangleConsentsAndAnUnknownTypeIsANoOp() {
    PanglePrivacyModule pangle = module(new PanglePrivacyPackage());
    pangle.setPangleConsent("GDPRConsent", 1, new RecordingPromise());
    pangle.setPangleConsent("PAConsent", 0, new RecordingPromise());
    RecordingPromise unknown = new RecordingPromise();
    // An unrecognized consent type still resolves true. It leaves the GDPR and PA values set by
    // the two calls above unchanged.
    pangle.setPangleConsent("CCPAConsent", 5, unknown);
    assertResolvedTrue(unknown);
    assertEquals(Integer.valueOf(1), PangleMediationAdapter.gdprConsent);
    assertEquals(Integer.valueOf(0), PangleMediationAdapter.paConsent);
  }

  @Test
  public void vungleCcpaGdprCoppa() {
    VunglePrivacyModule vungle = module(new VunglePrivacyPackage());
    RecordingPromise promise = new RecordingPromise();
    vungle.setCCPAStatus(false, new RecordingPromise());
    // The message version passed with the GDPR status is stored alongside it.
    vungle.setGDPRStatus(true, "v2", promise);
    vungle.setCOPPAStatus(true, new RecordingPromise());
    assertResolvedTrue(promise);
    assertEquals(false, VunglePrivacySettings.ccpaStatus);
    assertEquals(true, VunglePrivacySettings.gdprStatus);
    assertEquals("v2", VunglePrivacySettings.gdprMessageVersion);
    assertEquals(true, VunglePrivacySettings.coppaStatus);
  }

  @Test
  public void molocoSettingsKeepTheirOrder() {
    MolocoPrivacyModule moloco = module(new MolocoPrivacyPackage());
    RecordingPromise promise = new RecordingPromise();
    // The arguments map in order to age-restricted, do-not-sell and user consent. The mixed true,
    // false, true values make any swap show up.
    moloco.setPrivacySettings(true, false, true, promise);
    assertResolvedTrue(promise);
    MolocoPrivacy.PrivacySettings settings = MolocoPrivacy.privacySettings;
    assertEquals(true, settings.isAgeRestrictedUser);
    assertEquals(false, settings.isDoNotSell);
    assertEquals(true, settings.isUserConsent);
  }

  @Test
  public void melsadexWritesDefaultPreferences() {
    MelsadexPrivacyModule melsadex = module(new MelsadexPrivacyPackage());
    RecordingPromise promise = new RecordingPromise();
    // The US privacy string goes to the default preferences under `IABUSPrivacy_String`. The
    // disable call writes `MelsadexAdsDisabled`.
    melsadex.setUsPrivacy("1YYN", promise);
    melsadex.disableMelsadexAds(true, new RecordingPromise());
    assertResolvedTrue(promise);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    assertEquals("1YYN", prefs.getString("IABUSPrivacy_String", null));
    assertTrue(prefs.getBoolean("MelsadexAdsDisabled", false));
  }

  @Test
  public void fyberUsPrivacy() {
    FyberPrivacyModule fyber = module(new FyberPrivacyPackage());
    RecordingPromise promise = new RecordingPromise();
    fyber.setFyberUSPrivacy("1YNN", promise);
    assertResolvedTrue(promise);
    assertEquals("1YNN", InneractiveAdManager.usPrivacyString);
  }

  @Test
  public void mintegralConsentGoesWithTheCurrentActivity() {
    MintegralPrivacyModule mintegral = module(new MintegralPrivacyPackage());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // onHostResume makes this activity the context's current activity, which the module passes to
    // the SDK as the consent context.
    context.onHostResume(activity);
    RecordingPromise promise = new RecordingPromise();
    mintegral.setMintegralGDPRConsent(true, promise);
    mintegral.setMintegralUSPrivacy(true, new RecordingPromise());
    assertResolvedTrue(promise);
    MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
    assertSame(activity, sdk.consentContext);
    // A consent of true is passed to the SDK as status 1.
    assertEquals(Integer.valueOf(1), sdk.consentStatus);
    // setMintegralUSPrivacy(true) sets the do-not-track status.
    assertEquals(true, sdk.doNotTrackStatus);
  }

  @Test
  public void inMobiEachCallReplacesTheConsent() throws Exception {
    InMobiPrivacyModule inMobi = module(new InMobiPrivacyPackage());
    RecordingPromise promise = new RecordingPromise();
    // Consent given produces gdpr "1" together with the consent string.
    inMobi.setInMobiGDPRConsent(true, "CONSENT", promise);
    assertResolvedTrue(promise);
    assertEquals("1", InMobiSdk.gdprConsent.getString("gdpr"));
    assertEquals("CONSENT", InMobiSdk.gdprConsent.getString("gdpr_consent"));

    // Consent refused produces only gdpr "0" and drops the consent string, so each call builds a
    // new object instead of editing the old one.
    inMobi.setInMobiGDPRConsent(false, "CONSENT", new RecordingPromise());
    assertEquals("{\"gdpr\":\"0\"}", InMobiSdk.gdprConsent.toString());

    inMobi.setInMobiUSPrivacy("1YNN", new RecordingPromise());
    // The US privacy call replaces the same object as well, so the earlier gdpr key is gone.
    assertEquals("{\"us_privacy\":\"1YNN\"}", InMobiSdk.gdprConsent.toString());
    assertFalse(InMobiSdk.gdprConsent.has("gdpr"));
  }
}
