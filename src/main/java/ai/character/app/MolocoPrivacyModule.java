/*
 * Exposes to JavaScript, under the name MolocoPrivacy, one call that builds Moloco privacy
 * settings from three flags and applies them through the static MolocoPrivacy.setPrivacy,
 * reporting the outcome through the promise.
 */
package ai.character.app;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.moloco.sdk.publisher.privacy.MolocoPrivacy;

public class MolocoPrivacyModule extends ReactContextBaseJavaModule {
  public MolocoPrivacyModule(@NonNull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @NonNull
  @Override
  public String getName() {
    return "MolocoPrivacy";
  }

  @ReactMethod
  public void setPrivacySettings(
      boolean isAgeRestrictedUser,
      boolean isDoNotSell,
      boolean isUserConsent,
      Promise promise) {
    try {
      // The three flags are passed positionally in the order the JavaScript caller supplies them.
      MolocoPrivacy.PrivacySettings settings =
          new MolocoPrivacy.PrivacySettings(
              isAgeRestrictedUser,
              isDoNotSell,
              isUserConsent);

      MolocoPrivacy.setPrivacy(settings);
      promise.resolve(true);
    } catch (Exception e) {
      // Only Exception is caught, and the rejection carries the exception's own message, which may
      // be null.
      promise.reject("MOLOCO_ERROR", e.getMessage(), e);
    }
  }
}
