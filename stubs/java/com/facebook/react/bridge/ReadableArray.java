// Stand-in for React Native's ReadableArray: a JS array passed to native code.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

public interface ReadableArray {
  int size();

  boolean isNull(int index);

  boolean getBoolean(int index);

  double getDouble(int index);

  int getInt(int index);

  @Nullable
  String getString(int index);

  @Nullable
  ReadableMap getMap(int index);

  @Nullable
  ReadableArray getArray(int index);

  ArrayList<Object> toArrayList();
}
