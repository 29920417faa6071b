/*
 * Writes one boolean Unity Ads metadata entry, named by JavaScript, and commits it immediately,
 * under the module name UnityAdsPrivacy. The key is not checked here, so the caller decides which
 * consent entry is set. The context is kept in a field and used to build a new MetaData object on
 * every call.
 */
package ai.character.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.unity3d.ads.metadata.MetaData;

/**
 * UnityAdsPrivacyModule
 * 
 * React Native module for managing Unity Ads privacy metadata.
 * Provides methods to set and commit consent metadata.
 */
public class UnityAdsPrivacyModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public UnityAdsPrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "UnityAdsPrivacy";
    }

    /**
     * Sets Unity Ads consent metadata and commits it.
     *
     * @param key     The metadata key
     * @param value   The boolean value
     * @param promise Promise that resolves with true on success
     */
    @ReactMethod
    public void setUnityAdsConsent(String key, boolean value, Promise promise) {
        try {
            // Each call builds a fresh MetaData object holding only this one key and value, and
            // commits it.
            MetaData metaData = new MetaData(this.reactContext);
            metaData.set(key, value);
            metaData.commit();
            promise.resolve(true);
        } catch (Exception e) {
            // The message names the failing key, in the form "Failed to set <key>: <cause>", so JS
            // can tell which entry failed.
            promise.reject("UNITY_ADS_ERROR", "Failed to set " + key + ": " + e.getMessage(), e);
        }
    }
}
