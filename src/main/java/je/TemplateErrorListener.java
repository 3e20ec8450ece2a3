/*
 * Handles a failed download of one template data file by asking the fragment to load the file
 * after it in the list. The resulting chain of attempts stops when the fragment goes away;
 * whatever happens after the last index is up to loadTemplate.
 */
package je;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.ui.category.CategoryListFragment;

import java.util.ArrayList;

/** A template data file that could not be had: the next one is tried. */
public class TemplateErrorListener implements Response.ErrorListener {
    public final CategoryListFragment fragment;
    public final String fileName;
    public final ArrayList<String> files;
    public final int index;

    public TemplateErrorListener(CategoryListFragment fragment, String fileName, ArrayList<String> files, int index) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.files = files;
        this.index = index;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // When the fragment is detached or has no view, the chain stops here instead of touching a
        // dead UI.
        if (!fragment.isAdded() || fragment.getView() == null) return;
        // For example, a failure at index 2 tries files.get(3) next, through loadTemplate.
        fragment.loadTemplate(index + 1, files);
    }
}
