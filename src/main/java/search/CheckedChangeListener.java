/*
 * Volley error listener for both the login and the tag-page requests of the search tab. It reports
 * the failed page to the fragment and shows the error text as a toast. The two-argument
 * constructor leaves manual false.
 */
package search;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.zenmetor.networklibrary.VolleyErrorHelper;

/** A failed login (page only) or tags request (page and manual flag) of the search tab. */
public class CheckedChangeListener implements Response.ErrorListener {
    public final HomeSearchFragment fragment;
    public final int page;
    public final boolean manual;

    public CheckedChangeListener(HomeSearchFragment fragment, int page) {
        this(fragment, page, false);
    }

    public CheckedChangeListener(HomeSearchFragment fragment, int page, boolean manual) {
        this.fragment = fragment;
        this.page = page;
        this.manual = manual;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isAdded()) return;
        // The flag is true only after the first page: page 3 passes true, page 1 passes false.
        fragment.onPageError(page, page > 1);
        // The error's own message is used when present; otherwise VolleyErrorHelper builds one
        // from the error.
        fragment.showToast(error != null && error.getMessage() != null ? error.getMessage() : VolleyErrorHelper.getMessage(error));
    }
}
