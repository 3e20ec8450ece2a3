package search;

/** A tag chosen from the suggestions or typed in; either name may be taken. */
public interface TagSelectionListener {

    default void onTagSelected(String tag) {
        onTagSubmitted(tag);
    }

    default void onTagSubmitted(String tag) {
    }
}
