// Stand-in for Fyber (DT Exchange) InneractiveAdManager: keeps the US privacy string it was given.
package com.fyber.inneractive.sdk.external;

import androidx.annotation.Nullable;

public class InneractiveAdManager {
  @Nullable public static String usPrivacyString;

  public static void setUSPrivacyString(@Nullable String value) {
    usPrivacyString = value;
  }
}
