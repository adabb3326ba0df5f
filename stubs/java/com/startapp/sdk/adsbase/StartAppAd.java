// Stand-in for the StartApp ad SDK, which no registry here serves: no ad network answers.
// Loading always fails (reported on the main looper, as the SDK reports), so no ad is ever shown.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }

    public boolean showAd(AdDisplayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adNotDisplayed(this));
        return false;
    }

    public static void disableSplash() {
    }

    public static void onBackPressed(Activity activity) {
    }
}
