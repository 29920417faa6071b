// Stand-in for SoLoader: loads native libraries; on the JVM there are none, so init only records its call.
package com.facebook.soloader;

import android.content.Context;
import androidx.annotation.Nullable;

public class SoLoader {
  @Nullable public static ExternalSoMapping externalSoMapping;
  private static boolean initialized;

  public static void init(Context context, ExternalSoMapping mapping) {
    externalSoMapping = mapping;
    initialized = true;
  }

  public static boolean isInitialized() {
    return initialized;
  }
}
