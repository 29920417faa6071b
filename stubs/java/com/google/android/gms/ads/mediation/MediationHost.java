// Stand-in for the Google Mobile Ads host's side of mediation (play-services-ads is not served): as
// the host does for an ad unit named in the AdMob console, it creates the adapter by class name,
// initializes it, loads an interstitial with the unit's server parameters and shows it, printing
// every callback the adapter makes.
package com.google.android.gms.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import com.google.android.gms.ads.AdError;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

public final class MediationHost {
    private final PrintStream out;
    private MediationInterstitialAd ad;

    public MediationHost(PrintStream out) {
        this.out = out;
    }

    /**
     * One typed command, the text after "admob": "CLASSNAME {server parameters}" loads an interstitial
     * and shows it on the activity (a parameter given as a JSON object is passed as its JSON text);
     * "show" shows the loaded one again; "tap LABEL" taps the view whose text or content description
     * is LABEL.
     */
    public void command(Activity activity, String args) throws Exception {
        String[] parts = args.trim().split("\\s+", 2);
        if (parts[0].equals("show")) {
            show(activity);
        } else if (parts[0].equals("tap")) {
            tap(activity, parts[1]);
        } else {
            JSONObject json = new JSONObject(parts.length > 1 ? parts[1] : "{}");
            Bundle serverParameters = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                serverParameters.putString(key, String.valueOf(json.get(key)));
            }
            load(activity, parts[0], serverParameters);
            if (ad != null) show(activity);
        }
    }

    public Adapter load(Context context, String className, Bundle serverParameters) throws ReflectiveOperationException {
        Adapter adapter = (Adapter) Class.forName(className).getDeclaredConstructor().newInstance();
        out.println("admob: " + className + " version " + adapter.getVersionInfo()
                + ", SDK version " + adapter.getSDKVersionInfo());
        List<MediationConfiguration> configurations = new ArrayList<>();
        configurations.add(new MediationConfiguration(serverParameters));
        out.println("admob: initialize");
        adapter.initialize(context, new InitializationCompleteCallback() {
            @Override public void onInitializationSucceeded() { out.println("admob: onInitializationSucceeded"); }
            @Override public void onInitializationFailed(String error) { out.println("admob: onInitializationFailed " + error); }
        }, configurations);
        ad = null;
        out.println("admob: loadInterstitialAd " + serverParameters);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, serverParameters),
                new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                    @Override public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd loaded) {
                        out.println("admob: onSuccess");
                        ad = loaded;
                        return events;
                    }

                    @Override public void onFailure(AdError adError) { out.println("admob: onFailure " + adError); }
                });
        return adapter;
    }

    public void show(Context context) {
        if (ad == null) {
            out.println("admob: no interstitial loaded");
            return;
        }
        out.println("admob: showAd");
        ad.showAd(context);
    }

    private void tap(Activity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        out.println("admob: tap " + label + (views.isEmpty() ? ": no such view" : ""));
        if (!views.isEmpty()) views.get(0).performClick();
    }

    private final MediationInterstitialAdCallback events = new MediationInterstitialAdCallback() {
        @Override public void onAdOpened() { out.println("admob: onAdOpened"); }
        @Override public void onAdClosed() { out.println("admob: onAdClosed"); }
        @Override public void reportAdImpression() { out.println("admob: reportAdImpression"); }
        @Override public void reportAdClicked() { out.println("admob: reportAdClicked"); }
        @Override public void onAdFailedToShow(AdError adError) { out.println("admob: onAdFailedToShow " + adError); }
    };
}
