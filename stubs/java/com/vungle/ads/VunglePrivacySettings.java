// Stand-in for Vungle (Liftoff) VunglePrivacySettings: keeps the CCPA, GDPR and COPPA values it was given.
package com.vungle.ads;

import androidx.annotation.Nullable;

public class VunglePrivacySettings {
  @Nullable public static Boolean ccpaStatus;
  @Nullable public static Boolean gdprStatus;
  @Nullable public static String gdprMessageVersion;
  @Nullable public static Boolean coppaStatus;

  public static void setCCPAStatus(boolean optIn) {
    ccpaStatus = optIn;
  }

  public static void setGDPRStatus(boolean optIn, @Nullable String messageVersion) {
    gdprStatus = optIn;
    gdprMessageVersion = messageVersion;
  }

  public static void setCOPPAStatus(boolean isUserCoppa) {
    coppaStatus = isUserCoppa;
  }
}
