/*
 * Routes one integer consent value from JavaScript to one of two static setters on
 * PangleMediationAdapter, chosen by a type string, under the module name PanglePrivacy. The match
 * is exact and case-sensitive. Any other type, including null, changes nothing yet still resolves
 * the promise with true. The module keeps no state.
 */
package ai.character.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.ads.mediation.pangle.PangleMediationAdapter;

/**
 * PanglePrivacyModule
 * 
 * React Native module for managing Pangle ad network privacy settings.
 * Provides methods to set GDPR consent and PA consent.
 */
public class PanglePrivacyModule extends ReactContextBaseJavaModule {

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public PanglePrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "PanglePrivacy";
    }

    /**
     * Sets Pangle consent configuration; unknown consent types are ignored.
     *
     * @param consentType "GDPRConsent" or "PAConsent"
     * @param status      Consent value passed to the Pangle adapter
     * @param promise     Promise that resolves with true on success
     */
    @ReactMethod
    public void setPangleConsent(String consentType, int status, Promise promise) {
        try {
            // Putting the constant first keeps a null consentType from throwing. For example,
            // "gdprconsent" matches neither branch and falls through to resolve(true).
            if ("GDPRConsent".equals(consentType)) {
                PangleMediationAdapter.setGDPRConsent(status);
            } else if ("PAConsent".equals(consentType)) {
                PangleMediationAdapter.setPAConsent(status);
            }
            promise.resolve(true);
        } catch (Exception e) {
            // The message includes the requested type; for example, a failed PA call yields
            // "Failed to set PAConsent: " followed by the cause.
            promise.reject("PANGLE_ERROR", "Failed to set " + consentType + ": " + e.getMessage(), e);
        }
    }
}
