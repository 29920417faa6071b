// Stand-in for React Native's JavaOnlyMap: the HashMap-backed map (the real native maps need the JNI bridge).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds its entries in a HashMap, like React Native's JavaOnlyMap, but it offers only the members
 * declared in this stub's ReadableMap and WritableMap, so it has no getType, getDynamic or key-set
 * iterator, which the real class provides.
 */
public class JavaOnlyMap implements WritableMap {
  private final HashMap<String, Object> backingMap = new HashMap<>();

  /** Nested Maps and Lists become JavaOnlyMaps and JavaOnlyArrays. */
  @SuppressWarnings("unchecked")
  public static JavaOnlyMap from(Map<String, ?> map) {
    JavaOnlyMap result = new JavaOnlyMap();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Map) value = from((Map<String, ?>) value);
      else if (value instanceof List) value = JavaOnlyArray.from((List<?>) value);
      result.backingMap.put(entry.getKey(), value);
    }
    return result;
  }

  @Override public boolean hasKey(String name) { return backingMap.containsKey(name); }
  @Override public boolean isNull(String name) { return backingMap.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) backingMap.get(name); }
  @Override public double getDouble(String name) { return ((Number) backingMap.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) backingMap.get(name)).intValue(); }
  @Nullable @Override public String getString(String name) { return (String) backingMap.get(name); }
  @Nullable @Override public ReadableMap getMap(String name) { return (ReadableMap) backingMap.get(name); }
  @Nullable @Override public ReadableArray getArray(String name) { return (ReadableArray) backingMap.get(name); }

  @Override public void putNull(String key) { backingMap.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { backingMap.put(key, value); }
  @Override public void putDouble(String key, double value) { backingMap.put(key, value); }
  @Override public void putInt(String key, int value) { backingMap.put(key, value); }
  @Override public void putString(String key, @Nullable String value) { backingMap.put(key, value); }
  @Override public void putMap(String key, @Nullable ReadableMap value) { backingMap.put(key, value); }
  @Override public void putArray(String key, @Nullable ReadableArray value) { backingMap.put(key, value); }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : backingMap.entrySet()) {
      result.put(entry.getKey(), JavaOnlyArray.toPlain(entry.getValue()));
    }
    return result;
  }

  @Override public boolean equals(Object other) {
    return other instanceof JavaOnlyMap && backingMap.equals(((JavaOnlyMap) other).backingMap);
  }
  @Override public int hashCode() { return backingMap.hashCode(); }
  @Override public String toString() { return backingMap.toString(); }
}
