// Stand-in for the Pangle adapter of Google Mobile Ads mediation: keeps the consent values it was given.
package com.google.ads.mediation.pangle;

import androidx.annotation.Nullable;

public class PangleMediationAdapter {
  @Nullable public static Integer gdprConsent;
  @Nullable public static Integer paConsent;

  public static void setGDPRConsent(int consent) {
    gdprConsent = consent;
  }

  public static void setPAConsent(int consent) {
    paConsent = consent;
  }
}
