// Stand-in for Moloco's MolocoPrivacy: keeps the privacy settings it was given.
package com.moloco.sdk.publisher.privacy;

import androidx.annotation.Nullable;

public class MolocoPrivacy {
  @Nullable public static PrivacySettings privacySettings;

  public static void setPrivacy(PrivacySettings settings) {
    privacySettings = settings;
  }

  /** The three flags in the order MolocoPrivacyModule passes them. */
  public static class PrivacySettings {
    public final Boolean isAgeRestrictedUser;
    public final Boolean isDoNotSell;
    public final Boolean isUserConsent;

    public PrivacySettings(Boolean isAgeRestrictedUser, Boolean isDoNotSell, Boolean isUserConsent) {
      this.isAgeRestrictedUser = isAgeRestrictedUser;
      this.isDoNotSell = isDoNotSell;
      this.isUserConsent = isUserConsent;
    }
  }
}
