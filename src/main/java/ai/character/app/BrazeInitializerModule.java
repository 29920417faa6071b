/*
 * Lets JavaScript start the Braze SDK at runtime with credentials it supplies, stop it, and erase
 * its local data, under the module name BrazeInitializer. A single brazeInitialized flag links the
 * calls, and synchronized methods guard it with the instance lock. initialize sets the flag only
 * after configuration succeeds, disable clears it, wipeData refuses to run while it is false, and
 * isInitialized reports it. The expected order is to initialize once, optionally wipe, and disable
 * before any second initialize, because a repeat initialize is rejected.
 */
package ai.character.app;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module that initializes, disables and wipes Braze.
 */
public class BrazeInitializerModule extends ReactContextBaseJavaModule {
    /**
     * Starts false for each new module instance and is not persisted, so it reflects only
     * initialization done through this instance.
     */
    private boolean brazeInitialized = false;

    /**
     * Creates the Braze initializer bridge.
     *
     * @param reactContext React Native context used to expose the native bridge modules.
     */
    public BrazeInitializerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the native module name exposed to React Native.
     *
     * @return native bridge module name.
     */
    @Override
    public String getName() {
        return "BrazeInitializer";
    }

    /**
     * Initializes Braze with explicit credentials.
     *
     * @param apiKey Braze API key.
     * @param endpoint Braze endpoint.
     * @param promise React Native promise resolved on success.
     */
    @ReactMethod
    public synchronized void initialize(String apiKey, String endpoint, Promise promise) {
        // A null or whitespace-only key becomes the empty string and is rejected; for example,
        // " abc " is passed on as "abc".
        String trimmedApiKey = apiKey == null ? "" : apiKey.trim();
        if (trimmedApiKey.isEmpty()) {
            promise.reject("BRAZE_INITIALIZE_ERROR", "apiKey is required.");
            return;
        }

        String trimmedEndpoint = endpoint == null ? "" : endpoint.trim();
        if (trimmedEndpoint.isEmpty()) {
            promise.reject("BRAZE_INITIALIZE_ERROR", "endpoint is required.");
            return;
        }

        // This is checked after the argument checks, so bad arguments are reported even when Braze
        // is already initialized.
        if (brazeInitialized) {
            promise.reject("BRAZE_INITIALIZE_ERROR", "Braze has already been initialized.");
            return;
        }

        try {
            ReactApplicationContext context = getReactApplicationContext();
            // The disable, configure and enable sequence runs under the instance lock, so a
            // concurrent disable or wipeData cannot interleave with it.
            Braze.disableSdk(context);
            Braze.configure(
                    context,
                    new BrazeConfig.Builder()
                            .setApiKey(trimmedApiKey)
                            .setCustomEndpoint(trimmedEndpoint)
                            .build());
            Braze.enableSdk(context);
            // Obtaining the instance inside the try means an exception thrown while creating it
            // rejects this promise and leaves the flag false.
            Braze.getInstance(context);
            // Set only after every SDK call has returned; if any call throws, the flag stays false
            // and a later initialize can retry.
            brazeInitialized = true;
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("BRAZE_INITIALIZE_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Disables Braze and optionally wipes locally cached data.
     *
     * @param clearDeviceData Whether to remove the Braze device cache.
     * @param promise React Native promise resolved on success.
     */
    @ReactMethod
    public synchronized void disable(boolean clearDeviceData, Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            if (clearDeviceData) {
                // The wipe runs before disableSdk; neither step checks the flag, so disable also
                // works when initialize was never called.
                Braze.wipeData(context);
            }
            Braze.disableSdk(context);
            brazeInitialized = false;
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("BRAZE_DISABLE_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Wipes Braze data; rejects when Braze has not been initialized.
     *
     * @param promise React Native promise resolved on success.
     */
    @ReactMethod
    public synchronized void wipeData(Promise promise) {
        try {
            // Unlike disable, this requires the flag, so a wipe after disable is rejected;
            // disable(true) wipes and stops in one call.
            if (!brazeInitialized) {
                promise.reject("BRAZE_WIPE_DATA_ERROR", "Braze is not enabled");
                return;
            }
            Braze.wipeData(getReactApplicationContext());
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("BRAZE_WIPE_DATA_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Reports whether explicit Braze initialization has completed.
     *
     * @return true when Braze has been initialized through this module.
     */
    // Blocking-synchronous means JS gets the boolean directly rather than a promise, and the lock
    // makes the call wait for any initialize in progress.
    @ReactMethod(isBlockingSynchronousMethod = true)
    public synchronized boolean isInitialized() {
        return brazeInitialized;
    }
}
