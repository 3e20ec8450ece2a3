package com.sk.businesscardmaker.editor.fm;

/**
 * One colour the remove-colour tool clears from a sticker, with its tolerance (0..100).
 */
public class ColorTolerance {

    public int color;
    public int tolerance;

    public ColorTolerance(int color, int tolerance) {
        this.color = color;
        this.tolerance = tolerance;
    }
}
