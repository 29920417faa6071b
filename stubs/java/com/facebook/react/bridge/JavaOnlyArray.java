// Stand-in for React Native's JavaOnlyArray: the ArrayList-backed array (the real native arrays need the JNI bridge).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds its values in an ArrayList, like React Native's JavaOnlyArray, but it offers only the
 * members declared in this stub's ReadableArray and WritableArray, so it has no getType or
 * getDynamic, which the real class provides.
 */
public class JavaOnlyArray implements WritableArray {
  private final ArrayList<Object> backingList = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public static JavaOnlyArray from(List<?> list) {
    JavaOnlyArray result = new JavaOnlyArray();
    for (Object value : list) {
      if (value instanceof Map) value = JavaOnlyMap.from((Map<String, ?>) value);
      else if (value instanceof List) value = from((List<?>) value);
      result.backingList.add(value);
    }
    return result;
  }

  /** A ReadableMap or ReadableArray value as a HashMap or ArrayList, anything else as is. */
  static Object toPlain(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  @Override public int size() { return backingList.size(); }
  @Override public boolean isNull(int index) { return backingList.get(index) == null; }
  @Override public boolean getBoolean(int index) { return (Boolean) backingList.get(index); }
  @Override public double getDouble(int index) { return ((Number) backingList.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) backingList.get(index)).intValue(); }
  @Nullable @Override public String getString(int index) { return (String) backingList.get(index); }
  @Nullable @Override public ReadableMap getMap(int index) { return (ReadableMap) backingList.get(index); }
  @Nullable @Override public ReadableArray getArray(int index) { return (ReadableArray) backingList.get(index); }

  @Override public void pushNull() { backingList.add(null); }
  @Override public void pushBoolean(boolean value) { backingList.add(value); }
  @Override public void pushDouble(double value) { backingList.add(value); }
  @Override public void pushInt(int value) { backingList.add(value); }
  @Override public void pushString(@Nullable String value) { backingList.add(value); }
  @Override public void pushMap(@Nullable ReadableMap value) { backingList.add(value); }
  @Override public void pushArray(@Nullable ReadableArray value) { backingList.add(value); }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : backingList) result.add(toPlain(value));
    return result;
  }

  @Override public boolean equals(Object other) {
    return other instanceof JavaOnlyArray && backingList.equals(((JavaOnlyArray) other).backingList);
  }
  @Override public int hashCode() { return backingList.hashCode(); }
  @Override public String toString() { return backingList.toString(); }
}
