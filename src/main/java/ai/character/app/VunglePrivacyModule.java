/*
 * Forwards three independent privacy settings from JavaScript to static setters on
 * VunglePrivacySettings, under the module name VunglePrivacy: CCPA do-not-sell, GDPR consent with
 * an accompanying message, and COPPA. Each call settles its promise once. It resolves with true
 * after its setter returns, or rejects with its own code: VUNGLE_CCPA_ERROR, VUNGLE_GDPR_ERROR or
 * VUNGLE_COPPA_ERROR. The module keeps no state, so the three calls can be made in any order.
 */
package ai.character.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.vungle.ads.VunglePrivacySettings;

/**
 * VunglePrivacyModule
 * 
 * React Native module for managing Vungle privacy settings.
 * Handles GDPR, COPPA, and CCPA statuses.
 */
public class VunglePrivacyModule extends ReactContextBaseJavaModule {

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public VunglePrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "VunglePrivacy";
    }

    /**
     * Sets CCPA status for Vungle SDK.
     *
     * @param doNotSell True if user has opted out of data selling
     * @param promise   Promise that resolves with true on success
     */
    @ReactMethod
    public void setCCPAStatus(boolean doNotSell, Promise promise) {
        try {
            // The boolean reaches the SDK unchanged, with no mapping to a code as some other
            // modules here do.
            VunglePrivacySettings.setCCPAStatus(doNotSell);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("VUNGLE_CCPA_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Sets GDPR status for Vungle SDK.
     *
     * @param consentStatus True if user has provided consent
     * @param consentMsg    Consent message or version
     * @param promise       Promise that resolves with true on success
     */
    @ReactMethod
    public void setGDPRStatus(boolean consentStatus, String consentMsg, Promise promise) {
        try {
            // consentMsg is forwarded exactly as received, including null, with no check or
            // default applied here.
            VunglePrivacySettings.setGDPRStatus(consentStatus, consentMsg);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("VUNGLE_GDPR_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Sets COPPA status for Vungle SDK.
     *
     * @param isCoppa True if COPPA applies
     * @param promise Promise that resolves with true on success
     */
    @ReactMethod
    public void setCOPPAStatus(boolean isCoppa, Promise promise) {
        try {
            // This call sends only the COPPA flag; it passes no GDPR or CCPA value along with it.
            VunglePrivacySettings.setCOPPAStatus(isCoppa);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("VUNGLE_COPPA_ERROR", e.getMessage(), e);
        }
    }
}
