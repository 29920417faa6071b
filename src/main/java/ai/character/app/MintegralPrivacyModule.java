/*
 * Passes GDPR consent and a do-not-track flag from JavaScript to the SDK object obtained from
 * MBridgeSDKFactory, under the module name MintegralPrivacy. The consent call maps its boolean to
 * an integer status and hands over the current activity. The do-not-track call passes its boolean
 * directly and needs no activity. Each call looks up the SDK object afresh and keeps nothing in
 * the module.
 */
package ai.character.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.mbridge.msdk.out.MBridgeSDKFactory;

/**
 * MintegralPrivacyModule
 * 
 * React Native module for managing Mintegral privacy settings.
 * Sets GDPR consent and Do Not Track status for CCPA compliance.
 */
public class MintegralPrivacyModule extends ReactContextBaseJavaModule {

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public MintegralPrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "MintegralPrivacy";
    }

    /**
     * Sets GDPR consent status for Mintegral SDK.
     *
     * @param hasConsent True if user has provided consent
     * @param promise    Promise that resolves with true on success
     */
    @ReactMethod
    public void setMintegralGDPRConsent(boolean hasConsent, Promise promise) {
        try {
            // 1: consent given, 0: no consent
            int status = hasConsent ? 1 : 0;

            // getCurrentActivity() is read at call time, so the activity passed depends on which
            // one is attached when JS makes the call. Any exception from the lookup or the setter
            // rejects with MINTEGRAL_GDPR_ERROR.
            MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(getCurrentActivity(), status);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("MINTEGRAL_GDPR_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Sets Do Not Track status for Mintegral SDK (CCPA).
     *
     * @param isDoNotTrack True if user has opted out of tracking (Do Not Sell)
     * @param promise      Promise that resolves with true on success
     */
    @ReactMethod
    public void setMintegralUSPrivacy(boolean isDoNotTrack, Promise promise) {
        try {
            // The flag is passed through unchanged, and no activity is involved. For example, a
            // user's Do Not Sell choice arrives here as true and is sent as true.
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(isDoNotTrack);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("MINTEGRAL_CCPA_ERROR", e.getMessage(), e);
        }
    }
}
