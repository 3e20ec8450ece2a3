package com.sk.businesscardmaker.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.sk.businesscardmaker.editor.fm.ColorTolerance;

import java.util.ArrayList;

import gradient.ColorChangeListener;

public class RemoveColorTools extends LinearLayout {

    public static final int DEFAULT_INDEX = 0;
    public int currIndex;

    public ColorButton colorButtons;
    public ColorChangeListener colorChangeListener;

    /**
     * The button shows the 1-based number even for an index outside colors. The color changes only
     * for a valid index. colors must not be null.
     */
    public final void setCurrIndex(int index, ArrayList<ColorTolerance> colors) {
        currIndex = index;
        colorButtons.setNumber(index + 1);
        if (index < 0 || index >= colors.size()) {
            return;
        }
        setCurrColor(colors.get(index).color);
    }

    public int getCurrIndex() {
        return currIndex;
    }


    public void setCurrColor(int color) {
        // Skips the setter when the color is unchanged.
        if (colorButtons.getDisplayColor() != color) {
            colorButtons.setDisplayColor(color);
        }
    }

    public void setListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public RemoveColorTools(Context context) {
        super(context);
    }

}
