// Stand-in for Google Mobile Ads' MediationAdLoadCallback (play-services-ads is not served): the
// adapter answers a load with onSuccess(ad), which returns the callback for the ad's later events,
// or with onFailure.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
