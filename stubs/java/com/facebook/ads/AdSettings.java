// Stand-in for Meta Audience Network's AdSettings: keeps the data processing options it was given.
package com.facebook.ads;

import androidx.annotation.Nullable;

public class AdSettings {
  @Nullable public static String[] dataProcessingOptions;
  /** Null when the options came without a country and state (the SDK then locates the user itself). */
  @Nullable public static Integer dataProcessingCountry;
  @Nullable public static Integer dataProcessingState;

  public static void setDataProcessingOptions(String[] options) {
    dataProcessingOptions = options;
    dataProcessingCountry = null;
    dataProcessingState = null;
  }

  public static void setDataProcessingOptions(String[] options, int country, int state) {
    dataProcessingOptions = options;
    dataProcessingCountry = country;
    dataProcessingState = state;
  }
}
