package textselector;

/** The range picked with a TextSelectorView's handles, [start, end). */
public interface OnSelectionChangedListener {
    void onSelectionChanged(int start, int end);
}
