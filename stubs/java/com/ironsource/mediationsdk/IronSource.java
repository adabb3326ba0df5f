// Stand-in for the IronSource mediation SDK, which no registry here serves: no ad network answers.
// Loading and showing always fail, reported on the main looper to the listener set last.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    public enum AD_UNIT { OFFERWALL, INTERSTITIAL, REWARDED_VIDEO, BANNER }

    private static InterstitialListener interstitialListener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show")));
        }
    }

    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show")));
        }
    }
}
