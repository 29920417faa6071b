/*
 * Switches Limited Data Use on or off from JavaScript, under the module name MetaPrivacy. Both
 * calls go through AdSettings.setDataProcessingOptions. Enabling sends the single option "LDU"
 * with explicit country and state values, and disabling sends an empty option array. The module
 * keeps no state of its own, so it cannot report which mode is active.
 */
package ai.character.app;

import com.facebook.ads.AdSettings;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * MetaPrivacyModule
 * 
 * React Native module for managing Meta Audience Network privacy settings.
 * Provides methods to enable/disable Limited Data Use (LDU) mode.
 */
public class MetaPrivacyModule extends ReactContextBaseJavaModule {

    /**
     * Creates the privacy bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public MetaPrivacyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native module identifier used by JavaScript bridge lookups.
     */
    @Override
    public String getName() {
        return "MetaPrivacy";
    }

    /**
     * Enables Limited Data Use (LDU) mode for Meta Audience Network.
     *
     * @param promise Promise that resolves with true on success
     */
    @ReactMethod
    public void enableLDU(Promise promise) {
        try {
            // LDU is enabled when passing "LDU" to the options, with country and state 0.
            AdSettings.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
            promise.resolve(true);
        } catch (Exception e) {
            // The separate codes META_ENABLE_LDU_ERROR and META_DISABLE_LDU_ERROR let JS tell
            // which direction failed.
            promise.reject("META_ENABLE_LDU_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Disables Limited Data Use (LDU) mode for Meta Audience Network.
     *
     * @param promise Promise that resolves with true on success
     */
    @ReactMethod
    public void disableLDU(Promise promise) {
        try {
            // Disable LDU mode by setting empty options
            AdSettings.setDataProcessingOptions(new String[] {});
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("META_DISABLE_LDU_ERROR", e.getMessage(), e);
        }
    }
}
