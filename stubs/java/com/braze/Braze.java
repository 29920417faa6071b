// Stand-in for the Braze SDK: keeps whether it is enabled, the configuration it was given, its one
// instance and how often its local data was wiped.
package com.braze;

import android.content.Context;
import androidx.annotation.Nullable;
import com.braze.configuration.BrazeConfig;

public class Braze {
  public static boolean sdkEnabled = true;
  @Nullable public static BrazeConfig config;
  @Nullable private static Braze instance;
  public static int dataWipes;

  /** The configuration the instance was created with. */
  @Nullable public final BrazeConfig instanceConfig;

  private Braze(@Nullable BrazeConfig config) {
    instanceConfig = config;
  }

  public static void disableSdk(Context context) {
    sdkEnabled = false;
  }

  public static void enableSdk(Context context) {
    sdkEnabled = true;
  }

  public static boolean configure(Context context, BrazeConfig brazeConfig) {
    config = brazeConfig;
    return true;
  }

  public static synchronized Braze getInstance(Context context) {
    if (instance == null) instance = new Braze(config);
    return instance;
  }

  /** Local data goes, the instance with it. */
  public static synchronized void wipeData(Context context) {
    instance = null;
    dataWipes++;
  }
}
