// Stand-in for React Native's JS side: it calls the native modules' @ReactMethods the way JS would (a line
// `Module.method args...` with JSON values), supplies the Promise, and prints how it is settled and the
// events the modules send to JS.
package stubs.app;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class JsSide {
  private final Map<String, NativeModule> modules;
  private final ReactContext reactContext;
  private int printedEvents;

  JsSide(Map<String, NativeModule> modules, ReactContext reactContext) {
    this.modules = modules;
    this.reactContext = reactContext;
  }

  /** A promise JS would await: its outcome is printed whenever it comes. */
  static final class PrintingPromise implements Promise {
    /**
     * Unlike a JS promise, which settles once and ignores any later resolve or reject, this prints
     * every call, so a module that settles twice shows two lines; reject prints only the code and
     * message, never the throwable.
     */
    volatile boolean settled;

    @Override
    public void resolve(Object value) {
      settled = true;
      AppRunner.print("resolve " + json(value));
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
      settled = true;
      AppRunner.print("reject " + code + ": " + message);
    }
  }

  /** Calls `Module.method args...`; returns the promise it supplied, or null. */
  PrintingPromise call(String line) throws Exception {
    int space = line.indexOf(' ');
    String target = space < 0 ? line : line.substring(0, space);
    int dot = target.indexOf('.');
    NativeModule module = dot < 0 ? null : modules.get(target.substring(0, dot));
    if (module == null) throw new IllegalArgumentException("no module for " + target + "; modules: " + modules.keySet());
    String name = target.substring(dot + 1);
    List<Object> args = parseArgs(space < 0 ? "" : line.substring(space + 1));
    if (name.equals("getConstants") && args.isEmpty() && module instanceof BaseJavaModule) {
      AppRunner.print("=> " + json(((BaseJavaModule) module).getConstants()));
      return null;
    }
    for (Method method : module.getClass().getMethods()) {
      ReactMethod reactMethod = method.getAnnotation(ReactMethod.class);
      Class<?>[] types = method.getParameterTypes();
      boolean promised = types.length > 0 && types[types.length - 1] == Promise.class;
      if (reactMethod == null || !method.getName().equals(name) || types.length - (promised ? 1 : 0) != args.size()) continue;
      Object[] values = new Object[types.length];
      for (int i = 0; i < args.size(); i++) values[i] = convert(args.get(i), types[i]);
      PrintingPromise promise = promised ? new PrintingPromise() : null;
      if (promised) values[types.length - 1] = promise;
      try {
        Object result = method.invoke(module, values);
        if (reactMethod.isBlockingSynchronousMethod()) AppRunner.print("=> " + json(result));
      } catch (InvocationTargetException e) {
        throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : e);
      }
      return promise;
    }
    throw new IllegalArgumentException("no @ReactMethod " + target + " taking " + args.size() + " arguments");
  }

  /** Prints the events sent to JS since the last call. */
  void printEvents() {
    List<ReactContext.JsEvent> events = reactContext.getEventsSentToJs();
    while (printedEvents < events.size()) {
      ReactContext.JsEvent event = events.get(printedEvents++);
      AppRunner.print("event " + event.name + " " + json(event.data));
    }
  }

  /** JSON values separated by spaces (or commas). */
  private static List<Object> parseArgs(String text) throws Exception {
    List<Object> values = new ArrayList<>();
    JSONTokener tokener = new JSONTokener(text.trim());
    while (tokener.more()) {
      char next = tokener.nextClean();
      if (next == 0) break;
      if (next == ',') continue;
      tokener.back();
      values.add(tokener.nextValue());
    }
    return values;
  }

  private static Object convert(Object value, Class<?> type) throws Exception {
    Object plain = toBridge(value);
    if (type == Dynamic.class) return new DynamicFromObject(plain);
    if (plain == null) return null;
    if (type == int.class || type == Integer.class) return ((Number) plain).intValue();
    if (type == double.class || type == Double.class) return ((Number) plain).doubleValue();
    if (type == float.class || type == Float.class) return ((Number) plain).floatValue();
    if (type == long.class || type == Long.class) return ((Number) plain).longValue();
    return plain;
  }

  /** A JSON value as JS hands it to native code: objects and arrays as ReadableMap and ReadableArray. */
  private static Object toBridge(Object value) throws Exception {
    if (value == JSONObject.NULL) return null;
    if (value instanceof JSONObject) return JavaOnlyMap.from(toJava((JSONObject) value));
    if (value instanceof JSONArray) return JavaOnlyArray.from(toJava((JSONArray) value));
    return value;
  }

  private static Map<String, Object> toJava(JSONObject object) throws Exception {
    Map<String, Object> map = new LinkedHashMap<>();
    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.put(key, toJavaValue(object.get(key)));
    }
    return map;
  }

  private static List<Object> toJava(JSONArray array) throws Exception {
    List<Object> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) list.add(toJavaValue(array.get(i)));
    return list;
  }

  private static Object toJavaValue(Object value) throws Exception {
    if (value == JSONObject.NULL) return null;
    if (value instanceof JSONObject) return toJava((JSONObject) value);
    if (value instanceof JSONArray) return toJava((JSONArray) value);
    return value;
  }

  static String json(Object value) {
    if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
    Object wrapped = JSONObject.wrap(value);
    return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
  }
}
