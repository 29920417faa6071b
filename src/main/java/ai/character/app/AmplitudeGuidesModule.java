/*
 * Bridges a React Native JavaScript layer to the Amplitude engagement SDK held by MainApplication,
 * exposing promise-based calls to configure it, shut it down, open guide links, report screens and
 * forward events. Apart from configure, each call looks up the shared engagement instance from
 * MainApplication when it runs, so configure must succeed before handleUrl, screen or forwardEvent
 * can act. SDK methods whose names or signatures may vary are reached through invokeCompatible,
 * which finds a public method by name and argument types by reflection and reports whether one
 * ran; callers chain several candidate names as fallbacks. Failures surface as promise rejections
 * with fixed codes.
 */
package ai.character.app;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amplitude.android.Amplitude;
import com.amplitude.android.engagement.AmplitudeEngagement;
import com.amplitude.core.events.BaseEvent;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AmplitudeGuidesModule extends ReactContextBaseJavaModule {
  private static final String TAG = "AmplitudeGuidesModule";

  public AmplitudeGuidesModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @NonNull
  @Override
  public String getName() {
    // JavaScript reaches this module through NativeModules under this exact string.
    return "AmplitudeGuidesModule";
  }

  @ReactMethod
  public void configure(String apiKey, String userId, String deviceId, Promise promise) {
    try {
      // Null and whitespace-only keys both become an empty string and are rejected before any SDK
      // work starts.
      String normalizedApiKey = apiKey == null ? "" : apiKey.trim();

      if (normalizedApiKey.isEmpty()) {
        promise.reject(
            "amplitude_guides_invalid_api_key",
            "Amplitude Guides API key cannot be empty.");
        return;
      }

      // Initialization is delegated to MainApplication; a false return is rejected with its own
      // code rather than treated as an exception.
      boolean initialized =
          MainApplication.initializeAmplitudeEngagement(
              getReactApplicationContext().getApplicationContext(),
              normalizedApiKey);

      if (!initialized) {
        promise.reject(
            "amplitude_engagement_not_initialized",
            "Amplitude engagement must be initialized");
        return;
      }

      // If no Amplitude analytics instance exists, identity setup is skipped but configure still
      // resolves true.
      Amplitude amplitude = MainApplication.getAmplitudeInstance();
      if (amplitude != null) {
        String normalizedUserId = userId == null ? "" : userId.trim();
        if (!normalizedUserId.isEmpty()) {
          // The setters go through reflection and their result is ignored, so an SDK lacking
          // setUserId or setDeviceId leaves this a no-op instead of failing configure; blank ids
          // are simply not sent.
          invokeCompatible(amplitude, "setUserId", normalizedUserId);
        }

        String normalizedDeviceId = deviceId == null ? "" : deviceId.trim();
        if (!normalizedDeviceId.isEmpty()) {
          invokeCompatible(amplitude, "setDeviceId", normalizedDeviceId);
        }
      }

      promise.resolve(true);
    } catch (Throwable error) {
      // Any Throwable, including one raised inside MainApplication, becomes this rejection.
      promise.reject("amplitude_guides_configure_error", "Failed to configure Amplitude Guides", error);
    }
  }

  @ReactMethod
  public void shutdown(Promise promise) {
    AmplitudeEngagement engagement = MainApplication.getAmplitudeEngagement();
    // With no engagement instance this resolves false and leaves MainApplication's state
    // untouched.
    if (engagement == null) {
      promise.resolve(false);
      return;
    }

    try {
      // shutdown is preferred; closeAll is tried only when no shutdown overload matched or every
      // matching one threw.
      InvocationResult result = invokeCompatible(engagement, "shutdown");
      if (!result.invoked) {
        result = invokeCompatible(engagement, "closeAll");
      }

      // The shared instance is cleared even when neither method ran, so later calls find no
      // engagement.
      MainApplication.clearAmplitudeEngagement();
      // Resolves true only if shutdown or closeAll actually ran.
      promise.resolve(result.invoked);
    } catch (Throwable error) {
      promise.reject(
          "amplitude_guides_shutdown_error", "Failed to shutdown Amplitude Guides", error);
    }
  }

  @ReactMethod
  public void handleUrl(String urlString, Promise promise) {
    Log.d(TAG, "handleUrl urlString=" + urlString);
    String normalizedUrlString = urlString == null ? "" : urlString.trim();
    if (normalizedUrlString.isEmpty()) {
      promise.reject(
          "amplitude_guides_invalid_url",
          "Amplitude Guides URL must be a valid URL string.");
      return;
    }

    // Unlike forwardEvent, a missing engagement instance here is a rejection rather than a false
    // result.
    AmplitudeEngagement engagement = MainApplication.getAmplitudeEngagement();
    if (engagement == null) {
      promise.reject(
          "amplitude_engagement_not_initialized", "Amplitude engagement must be initialized");
      return;
    }

    try {
      // Uri.parse does not validate its input, so a malformed string still reaches the SDK wrapped
      // in an ACTION_VIEW intent.
      Uri uri = Uri.parse(normalizedUrlString);
      Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);

      // Six candidates are tried in turn: the preview-link and link Intent handlers, then
      // handleUrl and handleURL with the String, then both with the Uri; the first that runs
      // without throwing wins.
      InvocationResult result =
          invokeCompatible(engagement, "handlePreviewLinkIntent", linkIntent);

      if (!result.invoked) {
        result = invokeCompatible(engagement, "handleLinkIntent", linkIntent);
      }
      if (!result.invoked) {
        result = invokeCompatible(engagement, "handleUrl", normalizedUrlString);
      }
      if (!result.invoked) {
        result = invokeCompatible(engagement, "handleURL", normalizedUrlString);
      }
      if (!result.invoked) {
        result = invokeCompatible(engagement, "handleUrl", uri);
      }
      if (!result.invoked) {
        result = invokeCompatible(engagement, "handleURL", uri);
      }

      // No candidate matched, so the URL is reported as unhandled rather than as an error.
      if (!result.invoked) {
        promise.resolve(false);
        return;
      }

      // A Boolean returned by the SDK passes through as-is, so a handler that declines the link
      // yields false.
      if (result.value instanceof Boolean) {
        promise.resolve(result.value);
        return;
      }

      // Methods that return void still count as handled if they do not throw.
      promise.resolve(true);
    } catch (Throwable error) {
      promise.reject(
          "amplitude_guides_handle_url_error",
          "Failed to handle Amplitude Guides URL",
          error);
    }
  }

  @ReactMethod
  public void screen(String screenName, Promise promise) {
    String normalizedScreenName = screenName == null ? "" : screenName.trim();
    if (normalizedScreenName.isEmpty()) {
      promise.reject(
          "amplitude_guides_invalid_screen", "Amplitude Guides screen name cannot be empty.");
      return;
    }

    AmplitudeEngagement engagement = MainApplication.getAmplitudeEngagement();
    if (engagement == null) {
      promise.reject(
          "amplitude_engagement_not_initialized", "Amplitude engagement must be initialized");
      return;
    }

    try {
      // Resolves false when no screen(String) overload exists or it threw, because
      // invokeCompatible swallows that exception.
      InvocationResult result = invokeCompatible(engagement, "screen", normalizedScreenName);
      promise.resolve(result.invoked);
    } catch (Throwable error) {
      promise.reject(
          "amplitude_guides_screen_error", "Failed to send Amplitude Guides screen event", error);
    }
  }

  @ReactMethod
  public void forwardEvent(String eventType, ReadableMap properties, Promise promise) {
    Log.d(TAG, "forwardEvent eventType=" + eventType);
    String normalizedEventType = eventType == null ? "" : eventType.trim();

    if (normalizedEventType.isEmpty()) {
      promise.reject(
          "amplitude_guides_invalid_event_type",
          "Amplitude Guides event type cannot be empty.");
      return;
    }

    // Without an engagement instance the event is dropped and the promise resolves false instead
    // of rejecting.
    AmplitudeEngagement engagement = MainApplication.getAmplitudeEngagement();
    if (engagement == null) {
      promise.resolve(false);
      return;
    }

    try {
      Map<String, Object> eventProperties = new HashMap<>();
      if (properties != null) {
        // toHashMap copies the bridge map into a Java map; a null map leaves the properties empty.
        eventProperties.putAll(properties.toHashMap());
      }

      Log.d(
          TAG,
          "forwardEvent eventType="
              + normalizedEventType
              + " properties="
              + eventProperties);

      // Always create an event object and only attach properties when present.
      BaseEvent event = new BaseEvent();
      event.setEventType(normalizedEventType);

      if (!eventProperties.isEmpty()) {
        event.setEventProperties(eventProperties);
      }

      // Called directly rather than through invokeCompatible, so a failure here throws and rejects
      // instead of resolving false.
      engagement.forwardEvent(event);
      Log.d(TAG, "forwardEvent forwarded eventType=" + event.getEventType());
      promise.resolve(true);
    } catch (Throwable error) {
      promise.reject(
          "amplitude_guides_forward_event_error",
          "Failed to forward event to Amplitude Guides",
          error);
    }
  }

  /**
   * Searches public methods, inherited ones included, for a name and argument-count match, in the
   * order getMethods returns them, which Java does not fix. A null argument matches any parameter
   * type. A matching method that throws counts as not invoked and the search moves on. Example:
   * invokeCompatible(engagement, "screen", "Home") runs screen(String) and returns invoked true
   * with its return value, or invoked false if none exists.
   */
  @SuppressWarnings({"unused", "JavaReflectionMemberAccess"})
  private static InvocationResult invokeCompatible(
      Object target, String methodName, Object... args) {
    for (Method method : target.getClass().getMethods()) {
      if (!method.getName().equals(methodName)) {
        continue;
      }

      if (method.getParameterCount() != args.length) {
        continue;
      }

      Class<?>[] parameterTypes = method.getParameterTypes();
      boolean compatible = true;
      for (int index = 0; index < parameterTypes.length; index++) {
        Object argument = args[index];
        if (argument == null) {
          continue;
        }

        // Varargs always arrive boxed, so boxing the parameter type lets a Boolean argument match
        // a boolean parameter.
        Class<?> parameterType = boxPrimitive(parameterTypes[index]);
        if (!parameterType.isAssignableFrom(argument.getClass())) {
          compatible = false;
          break;
        }
      }

      if (!compatible) {
        continue;
      }

      try {
        // invoke wraps exceptions thrown by the SDK method, and a null argument for a primitive
        // parameter fails here too; both land in the catch below.
        return new InvocationResult(true, method.invoke(target, args));
      } catch (Throwable ignored) {
        // Try next overload if this one failed.
      }
    }

    return new InvocationResult(false, null);
  }

  /**
   * Maps a primitive class to its wrapper so isAssignableFrom can compare it with a boxed
   * argument; reference types return unchanged.
   */
  private static Class<?> boxPrimitive(Class<?> type) {
    if (!type.isPrimitive()) {
      return type;
    }

    if (type == boolean.class) return Boolean.class;
    if (type == byte.class) return Byte.class;
    if (type == char.class) return Character.class;
    if (type == short.class) return Short.class;
    if (type == int.class) return Integer.class;
    if (type == long.class) return Long.class;
    if (type == float.class) return Float.class;
    if (type == double.class) return Double.class;
    if (type == void.class) return Void.class;

    return type;
  }

  /**
   * Separates "no method ran" from "a method ran and returned null or void", which a bare return
   * value could not.
   */
  private static final class InvocationResult {
    final boolean invoked;
    final Object value;

    InvocationResult(boolean invoked, Object value) {
      this.invoked = invoked;
      this.value = value;
    }
  }
}
