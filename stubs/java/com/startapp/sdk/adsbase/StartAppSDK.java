// Stand-in for the StartApp ad SDK, which no registry here serves: no ad network answers.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, SDKAdPreferences preferences, boolean returnAds) {
    }
}
