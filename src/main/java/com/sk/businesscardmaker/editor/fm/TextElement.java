package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import gradient.ProgressListener;

/**
 * One slider of the text background menu: 0 left, 1 right, 2 top, 3 bottom padding, 4 radius.
 * Its value goes in its own slot, the other sliders' values in theirs.
 */
public class TextElement implements ProgressListener {
    public final BackgroundMenuFragment fragment;
    public final OptionToggle toggle;
    public final UnifiedColorSelector selector;
    public final SliderUI a, b, c, d;
    public final OptionLabel label;
    public final int index;

    public TextElement(BackgroundMenuFragment fragment, OptionToggle toggle, UnifiedColorSelector selector,
                       SliderUI a, SliderUI b, SliderUI c, SliderUI d, OptionLabel label, int index) {
        this.fragment = fragment;
        this.toggle = toggle;
        this.selector = selector;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.label = label;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        label.setValue(progress);
        if (!fromUser) return;
        fragment.ensureTransaction();
        // the others in order, this one put in at its index
        int[] others = {a.getBarValue(), b.getBarValue(), c.getBarValue(), d.getBarValue()};
        int[] v = new int[5];
        for (int i = 0, j = 0; i < 5; i++) v[i] = i == index ? progress : others[j++];
        BackgroundMenuFragment.invokeUpdateBackground(fragment, toggle.getState(), selector.getFillType(),
                selector.getCurrColor(), selector.getCurrGradient(), v[0], v[1], v[2], v[3], v[4]);
    }

    @Override
    public void onStartTrackingTouch() {
        fragment.ensureTransaction();
    }
}
