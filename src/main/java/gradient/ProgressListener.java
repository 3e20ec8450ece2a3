package gradient;

/**
 * Value listener of the option sliders (SliderUI). Touch start and stop are optional, so a
 * two-argument lambda is enough where only the value matters.
 */
public interface ProgressListener {
    void onProgressChanged(int progress, boolean fromUser);

    default void onStartTrackingTouch() {
    }

    default void onStopTrackingTouch() {
    }
}
