// Stand-in for InMobi's InMobiSdk: each consent object it is given replaces the one before.
package com.inmobi.sdk;

import androidx.annotation.Nullable;
import org.json.JSONObject;

public class InMobiSdk {
  @Nullable public static JSONObject gdprConsent;

  public static void updateGDPRConsent(JSONObject consent) {
    gdprConsent = consent;
  }
}
