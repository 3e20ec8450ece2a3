/*
 * Handles the text background switch. It opens an edit transaction on the BackgroundMenuFragment,
 * shows or hides the details panel, and sends the whole background state to the fragment. The
 * switch value goes along with the colour selector's current fill and the five slider values, so
 * turning the box on brings back the settings already in the controls.
 */
package com.sk.businesscardmaker.editor.fm;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

/** The text background's on/off toggle: shows its settings and turns the box on or off. */
public class ClickAction implements CompoundButton.OnCheckedChangeListener {
    public final BackgroundMenuFragment fragment;
    public final LinearLayout details;
    public final UnifiedColorSelector selector;
    public final SliderUI left, right, top, bottom, radius;

    public ClickAction(BackgroundMenuFragment fragment, LinearLayout details, UnifiedColorSelector selector,
                       SliderUI left, SliderUI right, SliderUI top, SliderUI bottom, SliderUI radius) {
        this.fragment = fragment;
        this.details = details;
        this.selector = selector;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.radius = radius;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The transaction is opened first so that the update below is recorded in it.
        fragment.ensureTransaction();
        details.setVisibility(checked ? View.VISIBLE : View.GONE);
        BackgroundMenuFragment.invokeUpdateBackground(fragment, checked, selector.getFillType(), selector.getCurrColor(),
                selector.getCurrGradient(), left.getBarValue(), right.getBarValue(), top.getBarValue(),
                bottom.getBarValue(), radius.getBarValue());
    }
}
