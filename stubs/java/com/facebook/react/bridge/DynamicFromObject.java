// Stand-in for React Native's DynamicFromObject: a Dynamic over a plain Java value.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class DynamicFromObject implements Dynamic {
  @Nullable private final Object value;

  public DynamicFromObject(@Nullable Object value) {
    this.value = value;
  }

  @Override public boolean isNull() { return value == null; }
  @Override public boolean asBoolean() { return (Boolean) value; }
  @Override public double asDouble() { return ((Number) value).doubleValue(); }
  @Override public int asInt() { return ((Number) value).intValue(); }
  @Override public String asString() { return (String) value; }
  @Override public ReadableMap asMap() { return (ReadableMap) value; }
  @Override public ReadableArray asArray() { return (ReadableArray) value; }
}
