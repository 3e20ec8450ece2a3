/*
 * Keeps one numbered colour button in step with a list of ColorTolerance entries: setCurrIndex
 * shows the 1-based position and that entry's colour, and getCurrColor returns the button's
 * display colour.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.sk.businesscardmaker.R;

import com.sk.businesscardmaker.editor.fm.ColorTolerance;

import java.util.ArrayList;

/** The remove-colour menu's colour: its numbered swatch; a tap on it starts picking from the image. */
public class RemoveColorTools extends ColorTools {

    public static final int DEFAULT_INDEX = 0;
    public int currIndex;

    public ColorButton colorButtons;

    /**
     * The number is set before the range check, so an out-of-range index still shows; for example,
     * index 2 in a two-entry list displays 3 while the colour stays as it was.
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
        if (colorButtons.getDisplayColor() != color) {
            colorButtons.setDisplayColor(color);
        }
    }

    public int getCurrColor() {
        return colorButtons.getDisplayColor();
    }

    public RemoveColorTools(Context context) {
        this(context, Color.WHITE);
    }

    public RemoveColorTools(Context context, int color) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        colorButtons = new ColorButton(1, color, context, null, false);
        colorButtons.showNumber = true;
        colorButtons.setContentDescription(context.getString(R.string.pick_color));
        colorButtons.setOnClickListener(v -> {
            // Passes this view so the listener knows which tools instance started the pick; a tap
            // does nothing while colorChangeListener is null.
            if (colorChangeListener != null) colorChangeListener.wheel_start(this);
        });
        // A 48dp square in whole pixels, rounded: at density 2.625 that is 126.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        addView(colorButtons, new LayoutParams(size, size));
    }

}
