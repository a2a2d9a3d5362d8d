/*
 * Stand-in for com.mobiona.showcaseview (not served): hands on to the served KeepSafe TapTargetView,
 * which has the same tap-target API. setOneTime(true, key) keeps shown keys in the "APP_TARTGET"
 * preferences so a target is shown once.
 */
package com.mobiona.showcaseview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    final com.getkeepsafe.taptargetview.TapTarget target;
    boolean oneTime;
    String key;

    private TapTarget(com.getkeepsafe.taptargetview.TapTarget target) {
        this.target = target;
    }

    public static TapTarget forView(View view, String title) {
        return new TapTarget(com.getkeepsafe.taptargetview.TapTarget.forView(view, title));
    }

    public TapTarget outerCircleColor(int color) { target.outerCircleColor(color); return this; }
    public TapTarget outerCircleAlpha(float alpha) { target.outerCircleAlpha(alpha); return this; }
    public TapTarget targetCircleColor(int color) { target.targetCircleColor(color); return this; }
    public TapTarget titleTextSize(int sp) { target.titleTextSize(sp); return this; }
    public TapTarget titleTextColor(int color) { target.titleTextColor(color); return this; }
    public TapTarget descriptionTextSize(int sp) { target.descriptionTextSize(sp); return this; }
    public TapTarget descriptionTextColor(int color) { target.descriptionTextColor(color); return this; }
    public TapTarget textColor(int color) { target.textColor(color); return this; }
    public TapTarget textTypeface(Typeface typeface) { target.textTypeface(typeface); return this; }
    public TapTarget dimColor(int color) { target.dimColor(color); return this; }
    public TapTarget drawShadow(boolean draw) { target.drawShadow(draw); return this; }
    public TapTarget cancelable(boolean cancelable) { target.cancelable(cancelable); return this; }
    public TapTarget tintTarget(boolean tint) { target.tintTarget(tint); return this; }
    public TapTarget transparentTarget(boolean transparent) { target.transparentTarget(transparent); return this; }
    public TapTarget targetRadius(int radius) { target.targetRadius(radius); return this; }

    public TapTarget setOneTime(boolean oneTime, String key) {
        this.oneTime = oneTime;
        this.key = key;
        return this;
    }
}
