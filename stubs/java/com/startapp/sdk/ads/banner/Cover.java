// Stand-in for the StartApp ad SDK, which no registry here serves: no ad network answers.
// A layout view that shows a plain placeholder box where the ad would be.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Cover extends View {
    public Cover(Context context) {
        this(context, null);
    }

    public Cover(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFB0BEC5);
    }
}
