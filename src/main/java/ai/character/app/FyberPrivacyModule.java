/*
 * Forwards a US Privacy string from JavaScript to InneractiveAdManager under the module name
 * FyberPrivacy. The promise resolves with true when the setter returns and rejects with
 * FYBER_CCPA_ERROR when it throws. The module holds no state, so the call can be repeated with new
 * values.
 */
package ai.character.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

/**
 * FyberPrivacyModule
 * 
 * React Native module for managing Fyber privacy settings.
 * Sets US Privacy String for CCPA compliance.
 */
public class FyberPrivacyModule extends ReactContextBaseJavaModule {

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public FyberPrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "FyberPrivacy";
    }

    /**
     * Sets US Privacy String for Fyber SDK (CCPA).
     *
     * @param usPrivacyString US Privacy String representing user consent
     * @param promise         Promise that resolves with true on success
     */
    @ReactMethod
    public void setFyberUSPrivacy(String usPrivacyString, Promise promise) {
        try {
            // The string is passed exactly as received, with no null or format check here, so any
            // validation rests with the caller and the SDK.
            InneractiveAdManager.setUSPrivacyString(usPrivacyString);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("FYBER_CCPA_ERROR", e.getMessage(), e);
        }
    }
}
