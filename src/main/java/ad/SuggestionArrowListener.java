/*
 * Click listener built with a frame search fragment, a chip name, the chip's own listener and an
 * index. With index 8 a click goes to the chip listener with the same view; any other index does
 * nothing.
 */
package ad;

import android.view.View;

import com.sk.businesscardmaker.frames.FrameSearchFragment;

import id.ShapeClickListener;

/**
 * 8: the arrow on a frame search chip does what the chip does.
 */
public class SuggestionArrowListener implements View.OnClickListener {
    private final FrameSearchFragment fragment;
    private final String name;
    private final ShapeClickListener chipListener;
    private final int index;

    public SuggestionArrowListener(FrameSearchFragment fragment, String name, ShapeClickListener chipListener, int index) {
        this.fragment = fragment;
        this.name = name;
        this.chipListener = chipListener;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 8) {
            // chipListener is not null-checked here, so it must be set whenever index is 8.
            chipListener.onClick(view);
        }
    }
}
