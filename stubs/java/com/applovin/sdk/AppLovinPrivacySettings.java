// Stand-in for AppLovin's AppLovinPrivacySettings: keeps the consent and do-not-sell flags it was given.
package com.applovin.sdk;

import android.content.Context;
import androidx.annotation.Nullable;

public class AppLovinPrivacySettings {
  @Nullable public static Boolean hasUserConsent;
  @Nullable public static Boolean doNotSell;

  public static void setHasUserConsent(boolean consent, Context context) {
    hasUserConsent = consent;
  }

  public static void setDoNotSell(boolean value, Context context) {
    doNotSell = value;
  }
}
