/* Stand-in for com.mobiona.showcaseview (see TapTarget): a sequence that skips one-time targets already shown. */
package com.mobiona.showcaseview;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TapTargetSequence {

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    private final Activity activity;
    private final List<TapTarget> targets = new ArrayList<>();
    private Listener listener;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... list) {
        for (TapTarget t : list) targets.add(t);
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        SharedPreferences seen = activity.getSharedPreferences("APP_TARTGET", Activity.MODE_PRIVATE);
        Map<com.getkeepsafe.taptargetview.TapTarget, TapTarget> shown = new HashMap<>();
        List<com.getkeepsafe.taptargetview.TapTarget> list = new ArrayList<>();
        for (TapTarget t : targets) {
            if (t.oneTime && seen.getBoolean(t.key, false)) continue;
            shown.put(t.target, t);
            list.add(t.target);
        }
        new com.getkeepsafe.taptargetview.TapTargetSequence(activity).targets(list)
                .listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        if (listener != null) listener.onSequenceFinish();
                    }

                    @Override
                    public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget last, boolean clicked) {
                        TapTarget t = shown.get(last);
                        if (t != null && t.oneTime) seen.edit().putBoolean(t.key, true).apply();
                        if (listener != null) listener.onSequenceStep(t, clicked);
                    }

                    @Override
                    public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget last) {
                        if (listener != null) listener.onSequenceCanceled(shown.get(last));
                    }
                }).start();
    }
}
