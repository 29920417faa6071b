/*
 * Builds the JSON consent objects passed to InMobiSdk.updateGDPRConsent from JavaScript arguments,
 * under the module name InMobiPrivacy. Both calls create a fresh JSONObject each time and send it
 * to that same SDK method. One call carries the GDPR fields, and the other carries the us_privacy
 * field. No state is kept between calls.
 */
package ai.character.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

/**
 * InMobiPrivacyModule
 * 
 * React Native module for managing InMobi privacy and consent settings.
 * Provides methods to set GDPR consent strings and US Privacy strings.
 */
public class InMobiPrivacyModule extends ReactContextBaseJavaModule {

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public InMobiPrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "InMobiPrivacy";
    }

    /**
     * Updates GDPR consent for InMobi SDK.
     *
     * @param isGdprApplicable Whether GDPR applies to the user
     * @param consentString    The TCF consent string
     * @param promise          Promise that resolves with true on success
     */
    @ReactMethod
    public void setInMobiGDPRConsent(boolean isGdprApplicable, String consentString, Promise promise) {
        try {
            JSONObject gdprConsent = new JSONObject();
            // The boolean becomes the string "1" or "0", not a JSON boolean; for example, false
            // yields {"gdpr":"0"}.
            gdprConsent.put("gdpr", isGdprApplicable ? "1" : "0");

            // The consent string is added only when GDPR applies and the string is non-null. So
            // (true, null) sends just {"gdpr":"1"}, and (false, "abc") drops the string.
            if (isGdprApplicable && consentString != null) {
                gdprConsent.put("gdpr_consent", consentString);
            }

            InMobiSdk.updateGDPRConsent(gdprConsent);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("INMOBI_GDPR_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Updates US Privacy String for InMobi SDK.
     *
     * @param privacyString The CCPA US Privacy String
     * @param promise       Promise that resolves with true on success
     */
    @ReactMethod
    public void setInMobiUSPrivacy(String privacyString, Promise promise) {
        try {
            JSONObject ccpaConsent = new JSONObject();
            // A null string still results in a call, with an empty object {} passed to the SDK
            // rather than the call being skipped.
            if (privacyString != null) {
                ccpaConsent.put("us_privacy", privacyString);
            }
            InMobiSdk.updateGDPRConsent(ccpaConsent);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("INMOBI_CCPA_ERROR", e.getMessage(), e);
        }
    }
}
