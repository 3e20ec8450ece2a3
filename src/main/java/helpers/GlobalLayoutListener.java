package helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

/**
 * Keyboard watcher of a picker: while the soft keyboard covers the screen the banner strip is
 * hidden, so it does not ride up over the search results.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View root;
    private final int index;
    private final Object owner;

    public GlobalLayoutListener(View root, int index, Object owner) {
        this.root = root;
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        boolean keyboardShown = height > 0 && height - visible.bottom > height * 0.15f;
        View banner = null;
        if (index == 0) {
            banner = ((StickerOptFragment) owner).anchorView;
        } else if (index == 3) {
            banner = ((BackgroundOptFragment) owner).anchorView;
        }
        if (banner != null) {
            banner.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
        }
    }
}
