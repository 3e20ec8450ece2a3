/*
 * One listener class serves four shape menu pickers, and the index given at construction decides
 * which callback acts. Each of the three interface methods works only for its own index and
 * ignores the rest. The chosen ShapeMenuFragment handler receives the picked shape type, colour or
 * cap position.
 */
package com.sk.businesscardmaker.editor.fm;

import element.ShapeChangeListener;
import element.ShapeType;
import gradient.DelayedAction;
import gradient.Gradient;
import gradient.OnColorChangeListener;

/**
 * The shape menu's pickers, by index: 0 shape type, 1 fill colour, 2 stroke colour, 3 stroke cap.
 */
public class ShapeMenuListener implements ShapeChangeListener, OnColorChangeListener, DelayedAction {
    private final ShapeMenuFragment fragment;
    private final int index;

    public ShapeMenuListener(ShapeMenuFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onShapeChanged(ShapeType type) {
        if (index == 0) ShapeMenuFragment.onShapeTypeSelected(fragment, type);
    }

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        // Indexes 1 and 2 share the colour callback, so only the index tells a fill pick from a
        // stroke pick.
        if (index == 1) ShapeMenuFragment.onFillColorChanged(fragment, fillType, color, gradient);
        else if (index == 2) ShapeMenuFragment.onStrokeColorChanged(fragment, fillType, color, gradient);
    }

    @Override
    public void onSegmentSelected(int position) {
        if (index == 3) ShapeMenuFragment.onStrokeCapSelected(fragment, position);
    }
}
