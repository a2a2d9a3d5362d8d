/*
 * Stand-in for com.mobiona.showcaseview.TapTargetSequence (not served): hands the sequence on to
 * the served com.getkeepsafe.taptargetview.TapTargetSequence. One-time targets whose key is already
 * in the "APP_TARTGET" preferences are left out; a key is stored there once its target was shown.
 */
package com.mobiona.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Targets are checked against the shown preferences when they are added, not at start. Starting
 * with none kept calls onSequenceFinish at once, without building the keepsafe sequence. Otherwise
 * each keepsafe callback is mapped back to its wrapper by object identity through of(), and a
 * one-time target is marked at its step.
 */
public class TapTargetSequence {

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    private final Activity activity;
    private final SharedPreferences shown;
    private final List<TapTarget> targets = new ArrayList<>();
    private Listener listener;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
        shown = activity.getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE);
    }

    public TapTargetSequence targets(TapTarget... targets) {
        for (TapTarget target : targets) {
            if (!target.oneTime || !shown.getBoolean(target.key, false)) {
                this.targets.add(target);
            }
        }
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (targets.isEmpty()) {
            if (listener != null) {
                listener.onSequenceFinish();
            }
            return;
        }
        List<com.getkeepsafe.taptargetview.TapTarget> handedOn = new ArrayList<>();
        for (TapTarget target : targets) {
            handedOn.add(target.target);
        }
        new com.getkeepsafe.taptargetview.TapTargetSequence(activity).targets(handedOn)
                .listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        if (listener != null) {
                            listener.onSequenceFinish();
                        }
                    }

                    @Override
                    public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget lastTarget, boolean targetClicked) {
                        TapTarget target = of(lastTarget);
                        if (target.oneTime) {
                            shown.edit().putBoolean(target.key, true).apply();
                        }
                        if (listener != null) {
                            listener.onSequenceStep(target, targetClicked);
                        }
                    }

                    @Override
                    public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget lastTarget) {
                        if (listener != null) {
                            listener.onSequenceCanceled(of(lastTarget));
                        }
                    }
                }).start();
    }

    private TapTarget of(com.getkeepsafe.taptargetview.TapTarget handedOn) {
        for (TapTarget target : targets) {
            if (target.target == handedOn) {
                return target;
            }
        }
        return null;
    }
}
