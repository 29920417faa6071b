// Stand-in for React Native's Promise: the JS promise a native method settles.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {
  void resolve(@Nullable Object value);

  void reject(String code, @Nullable String message, @Nullable Throwable throwable);

  default void reject(String code, @Nullable String message) {
    reject(code, message, null);
  }

  default void reject(String code, Throwable throwable) {
    reject(code, throwable.getMessage(), throwable);
  }

  default void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable.getMessage(), throwable);
  }
}
