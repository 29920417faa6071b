// Stand-in for Mintegral's SDK instance: keeps the consent and do-not-track status it was given.
package com.mbridge.msdk.out;

import android.content.Context;
import androidx.annotation.Nullable;

public class MBridgeSDK {
  @Nullable public Context consentContext;
  @Nullable public Integer consentStatus;
  @Nullable public Boolean doNotTrackStatus;

  public void setConsentStatus(@Nullable Context context, int status) {
    consentContext = context;
    consentStatus = status;
  }

  public void setDoNotTrackStatus(boolean status) {
    doNotTrackStatus = status;
  }
}
