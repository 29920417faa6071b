/*
 * Stores privacy choices from JavaScript in the app's default SharedPreferences, under the module
 * name MelsadexPrivacy, instead of calling an ad SDK directly. One call writes the US Privacy string
 * under an IAB key, and the other writes a boolean disable flag. Both use the preferences handle
 * fetched once in the constructor. Whatever reads these values must read the same default
 * preferences file and the same key names.
 */
package ai.character.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * MelsadexPrivacyModule
 * 
 * React Native module for managing Melsadex privacy settings.
 * Handles US Privacy String for CCPA compliance and allows disabling Melsadex ads.
 */
public class MelsadexPrivacyModule extends ReactContextBaseJavaModule {

    /**
     * This handle points at the app-wide default preferences file, the same file
     * GppConsentStorageModule reads from.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public MelsadexPrivacyModule(ReactApplicationContext reactContext) {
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
        return "MelsadexPrivacy";
    }

    /**
     * Sets US Privacy String for Melsadex SDK (CCPA).
     *
     * @param usPrivacyString US Privacy String representing user consent
     * @param promise         Promise that resolves with true on success
     */
    @ReactMethod
    public void setUsPrivacy(String usPrivacyString, Promise promise) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Passing null to putString is documented as equivalent to remove, so a null string
            // deletes the key rather than storing an empty value.
            editor.putString("IABUSPrivacy_String", usPrivacyString);
            // apply() persists asynchronously, so the promise resolves before the disk write
            // finishes, while in-memory reads see the new value at once.
            editor.apply();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("MELSADEX_CCPA_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Stores the flag that disables Melsadex Ads in shared preferences.
     *
     * @param disable True to disable Melsadex Ads, false to enable
     * @param promise Promise that resolves with true on success
     */
    @ReactMethod
    public void disableMelsadexAds(boolean disable, Promise promise) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // true marks the ads as disabled and false stores an explicit enabled state; the key
            // is never removed by this call.
            editor.putBoolean("MelsadexAdsDisabled", disable);
            editor.apply();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("MELSADEX_DISABLE_ERROR", e.getMessage(), e);
        }
    }
}
