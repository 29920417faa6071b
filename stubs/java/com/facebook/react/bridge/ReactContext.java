// Stand-in for React Native's ReactContext: the Android context of the React instance. It keeps the
// activity in front (set by onHostResume) and records the events native code sends to JS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  /** One call made on a JS module, e.g. RCTDeviceEventEmitter.emit(name, data). */
  public static final class JsEvent {
    public final String name;
    @Nullable public final Object data;

    JsEvent(String name, @Nullable Object data) {
      this.name = name;
      this.data = data;
    }

    @Override public String toString() { return name + " " + data; }
  }

  private final List<JsEvent> eventsSentToJs = new CopyOnWriteArrayList<>();
  @Nullable private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  @Nullable
  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public boolean hasCurrentActivity() {
    return currentActivity != null;
  }

  public void onHostResume(@Nullable Activity activity) {
    currentActivity = activity;
  }

  public void onHostDestroy() {
    currentActivity = null;
  }

  /** JS modules have no JS here: each call is recorded as an event (first argument its name). */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(
        Proxy.newProxyInstance(
            jsInterface.getClassLoader(),
            new Class<?>[] {jsInterface},
            (proxy, method, args) -> {
              if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
              eventsSentToJs.add(new JsEvent((String) args[0], args.length > 1 ? args[1] : null));
              return null;
            }));
  }

  public List<JsEvent> getEventsSentToJs() {
    return eventsSentToJs;
  }

  public void runOnUiQueueThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
    else new Handler(Looper.getMainLooper()).post(runnable);
  }
}
