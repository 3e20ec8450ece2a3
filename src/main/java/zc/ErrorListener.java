package zc;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.background.BackgroundFragment;
import com.sk.businesscardmaker.networking.model.BgImage;

/**
 * A background catalog page failed: the first page shows the error view, a later one a retry
 * row.
 */
public class ErrorListener implements Response.ErrorListener {
    private final BackgroundFragment fragment;
    private final int page;

    public ErrorListener(BackgroundFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BackgroundFragment f = fragment;
        BackgroundFragment.handleLoadResult(f, page, false);
        if (page > 1 && f.adapter != null) {
            f.items.add(new BgImage(-11));
            f.adapter.notifyItemInserted(f.items.size() - 1);
        }
    }
}
