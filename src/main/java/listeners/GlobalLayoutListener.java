package listeners;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sk.businesscardmaker.home_fragment.SearchResultActivity;

/** Layout changes of a screen's root, by index. */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View root;
    public final int type;
    public final Object host;

    public GlobalLayoutListener(View root, int type, Object host) {
        this.root = root;
        this.type = type;
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        if (type != 2) return;
        // search results: while the keyboard covers more than 15% of the screen, the banner and the
        // scroll-to-top button step aside
        SearchResultActivity activity = (SearchResultActivity) host;
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        boolean keyboardUp = screenHeight > 0 && screenHeight - visible.bottom > screenHeight * 0.15f;
        if (keyboardUp) {
            if (activity.bannerAdView != null) activity.bannerAdView.setVisibility(View.GONE);
            if (activity.bottomTopButton != null) activity.bottomTopButton.setVisibility(View.GONE);
        } else if (activity.bannerAdView != null && !activity.adFreePurchased) {
            activity.bannerAdView.setVisibility(View.VISIBLE);
        }
    }
}
