/*
 * Dropdown adapter for an AutoCompleteTextView. It holds a copy of the given words, so later
 * changes to the caller's list don't show. The constructor also sets the input's item click
 * handler.
 */
package search;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * Stored search words offered under the search box; choosing one hands it to the listener.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {

    public TagSelectionListener listener;
    public TagSelectionListener onTagSelectionListener;

    public SuggestionAdapter(Context context, AutoCompleteTextView input, ArrayList<String> words) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(words));
        input.setOnItemClickListener((parent, view, position, id) -> {
            // The chosen word fills the box with the cursor at its end, and the dropdown closes.
            // Then each listener that is set is told, both of them if both are set.
            String word = (String) parent.getItemAtPosition(position);
            input.setText(word);
            input.setSelection(word.length());
            input.dismissDropDown();
            if (listener != null) listener.onTagSelected(word);
            if (onTagSelectionListener != null) onTagSelectionListener.onTagSelected(word);
        });
    }
}
