package textselector;

import android.view.ViewTreeObserver;

import com.sk.businesscardmaker.fontselection.TextSelectorView;

/** First layout of a new sample text: fonts, highlight and handles once the text has its lines. */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextSelectorView view;

    public LayoutListener(TextSelectorView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.applyFontSpans();
        view.applyHighlight();
        view.updateHandlePositions();
    }
}
