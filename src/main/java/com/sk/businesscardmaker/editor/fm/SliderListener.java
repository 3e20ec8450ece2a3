package com.sk.businesscardmaker.editor.fm;

import gradient.ProgressListener;

/**
 * Drives a ValueChangeNotifier from a SliderUI: the start of a drag, each value the user sets,
 * the end of the drag.
 */
public class SliderListener implements ProgressListener {

    public interface ValueChangeNotifier {
        void onValueChanged(int value, boolean startTx, boolean finishTx);

        void onValueChanging(boolean isStart, boolean isFinish);
    }

    public final ValueChangeNotifier notifier;
    private boolean tracking;

    public SliderListener(ValueChangeNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        if (fromUser) notifier.onValueChanged(progress, !tracking, !tracking);
    }

    @Override
    public void onStartTrackingTouch() {
        tracking = true;
        notifier.onValueChanging(true, false);
    }

    @Override
    public void onStopTrackingTouch() {
        tracking = false;
        notifier.onValueChanging(false, true);
    }
}
