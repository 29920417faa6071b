// Stand-in for Google Mobile Ads' MediationInterstitialAdCallback (play-services-ads is not served):
// the events of a shown interstitial, reported by the adapter to its host.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void onAdClosed();

    void reportAdImpression();

    void reportAdClicked();

    void onAdFailedToShow(AdError adError);
}
