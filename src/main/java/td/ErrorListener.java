package td;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.businesscardmaker.frames.FrameOptFragment;

/**
 * Frame picker request failed (0 categories, 1 login, 2 login before frames): the error view
 * shows; a tap on it retries.
 */
public class ErrorListener implements Response.ErrorListener {
    private final FrameOptFragment fragment;
    private final int index;

    public ErrorListener(FrameOptFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (index != 2) {
            fragment.setProgressVisible(false);
        }
        fragment.showError();
    }
}
