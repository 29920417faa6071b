// Stand-in for React Native's BaseJavaModule: the base of native modules, with the constants JS reads.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
  @Nullable
  public Map<String, Object> getConstants() {
    return null;
  }
}
