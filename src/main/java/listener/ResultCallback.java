package listener;

/**
 * What a rewarded-ad consent sheet unlocks: set by its opener. activity is the FragmentActivity
 * that shows the ad, frameRetry the ui.CollageFrameRetry run once the reward is earned.
 */
public final class ResultCallback {
    public Object activity;
    public Object frameRetry;
}
