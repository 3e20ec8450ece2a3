/*
 * Handles a failed search page request: only page 1 shows a toast, using the error's message or a
 * generic one, and the page is then reported to the activity as loaded.
 */
package errors;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.home_fragment.SearchResultActivity;

import utils.NetworkUtils;
import utils.ToastUtils;

/** A failed search request: a toast for the first page, then the page is closed as loaded. */
public class FrameErrorListener implements Response.ErrorListener {
    public final SearchResultActivity activity;
    public final int page;

    public FrameErrorListener(SearchResultActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Nothing is done once the activity is no longer valid.
        if (!NetworkUtils.isActivityValid(activity)) return;
        if (page == 1) {
            String message = error != null && error.getMessage() != null ? error.getMessage() : "Something went wrong";
            ToastUtils.showToast(activity, Toast.LENGTH_SHORT, message);
        }
        // The second argument is false for page 1 and true for later pages.
        activity.onPageLoaded(page, page > 1);
    }
}
