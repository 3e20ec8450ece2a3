package gradient;

/** SegmentedSelector's listener: the segment the user picked. */
public interface DelayedAction {
    void onSegmentSelected(int index);
}
