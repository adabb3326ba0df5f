// Stand-in for the StartApp ad SDK, which no registry here serves: no ad network answers.
// A layout view that shows a plain placeholder box where the ad would be.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Mrec extends View {
    public Mrec(Context context) {
        this(context, null);
    }

    public Mrec(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF90A4AE);
    }
}
