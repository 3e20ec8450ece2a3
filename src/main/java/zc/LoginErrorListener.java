/*
 * Handles a failed guest login for one of two owners, chosen by the constructor that built it: a
 * catalog page reports a failed load of page 1, while the picker hides its progress indicator and
 * refreshes its error view.
 */
package zc;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.background.BackgroundFragment;
import com.sk.businesscardmaker.background.BackgroundOptFragment;

/**
 * Failed guest login of the background picker (its catalog list) or of a catalog page: the
 * error view shows.
 */
public class LoginErrorListener implements Response.ErrorListener {
    private final BackgroundFragment page;
    private final BackgroundOptFragment picker;

    public LoginErrorListener(BackgroundFragment page) {
        this.page = page;
        this.picker = null;
    }

    public LoginErrorListener(BackgroundOptFragment picker) {
        this.page = null;
        this.picker = picker;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // page is null only when the picker constructor was used, so picker is set in the else
        // branch.
        if (page != null) {
            BackgroundFragment.handleLoadResult(page, 1, false);
        } else {
            BackgroundOptFragment.setViewVisibility(View.GONE, picker.progressIndicator);
            BackgroundOptFragment.updateErrorVisibility(picker);
        }
    }
}
