/*
 * Reads the two GPP values stored under fixed keys in the app's default SharedPreferences and
 * returns them to JavaScript as one map, under the module name GppConsentStorage. The preferences
 * handle is fetched once in the constructor and reused by every read. Nothing is written here; the
 * module only reports what is currently stored.
 */
package ai.character.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * GppConsentStorageModule
 * 
 * React Native module to retrieve GPP (Global Privacy Platform) consent
 * information from shared preferences.
 * Provides methods to fetch the GPP string and SID.
 */
public class GppConsentStorageModule extends ReactContextBaseJavaModule {

    /**
     * These keys must match the writer's key names exactly; a mismatch yields null values rather
     * than an error.
     */
    private static final String GPP_STRING_KEY = "IABGPP_HDR_GppString";
    private static final String GPP_SID_KEY = "IABGPP_GppSID";
    private final SharedPreferences sharedPreferences;

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public GppConsentStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "GppConsentStorage";
    }

    /**
     * Retrieves GPP consent data from shared preferences.
     *
     * @param promise Promise that resolves with a WritableMap containing gppString and gppSid
     */
    @ReactMethod
    public void getGppConsentInfo(Promise promise) {
        try {
            WritableMap result = Arguments.createMap();

            // A missing key gives null, and that null is put into the map unchanged. If either key
            // holds a non-string value, getString throws and the catch rejects the promise.
            String gppString = sharedPreferences.getString(GPP_STRING_KEY, null);
            String gppSid = sharedPreferences.getString(GPP_SID_KEY, null);

            result.putString("gppString", gppString);
            result.putString("gppSid", gppSid);

            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("GPP_CONSENT_STORAGE_ERROR", e.getMessage(), e);
        }
    }
}
