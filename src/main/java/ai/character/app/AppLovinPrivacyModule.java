/*
 * Exposes two promise-based calls to JavaScript under the name AppLovinPrivacy, each forwarding
 * one boolean privacy flag to AppLovinPrivacySettings along with the application context. Every
 * call settles its promise once: with true after the setter returns, or with a rejection carrying
 * a per-call error code when it throws. The module keeps no state of its own, so calls may come in
 * any order and be repeated, each passing its latest value to the SDK.
 */
package ai.character.app;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * AppLovinPrivacyModule
 * 
 * React Native module for managing AppLovin privacy and consent settings.
 * Provides methods to set GDPR consent status and CCPA Do Not Sell flag.
 */
public class AppLovinPrivacyModule extends ReactContextBaseJavaModule {

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public AppLovinPrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        // JavaScript looks this module up by this exact string, so renaming it breaks every caller
        // on the JS side.
        return "AppLovinPrivacy";
    }

    /**
     * Sets GDPR user consent status for AppLovin SDK.
     *
     * @param hasConsent True if user has provided consent for data processing
     * @param promise    Promise that resolves with true on success
     */
    @ReactMethod
    public void setHasUserConsent(boolean hasConsent, Promise promise) {
        try {
            AppLovinPrivacySettings.setHasUserConsent(hasConsent, getReactApplicationContext());
            promise.resolve(true);
        } catch (Exception e) {
            // This code lets JS tell a failed GDPR update apart from a failed CCPA update, which
            // rejects with APPLOVIN_CCPA_ERROR.
            promise.reject("APPLOVIN_CONSENT_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Sets CCPA Do Not Sell flag for AppLovin SDK.
     *
     * @param isDoNotSell True if user has opted out of data selling
     * @param promise     Promise that resolves with true on success
     */
    @ReactMethod
    public void setDoNotSell(boolean isDoNotSell, Promise promise) {
        try {
            AppLovinPrivacySettings.setDoNotSell(isDoNotSell, getReactApplicationContext());
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("APPLOVIN_CCPA_ERROR", e.getMessage(), e);
        }
    }
}
