package com.sk.businesscardmaker.data.model;

import androidx.annotation.DrawableRes;

/**
 * One canvas-size preset of the Create tab: the pixel size the editor opens with, and the icon,
 * title and printed-size label its card shows.
 */
public class DatabaseHelper {

    private final int width;
    private final int height;
    @DrawableRes
    private final int icon;
    private final String title;
    private final String sizeLabel;

    public DatabaseHelper(int width, int height, @DrawableRes int icon, String title, String sizeLabel) {
        this.width = width;
        this.height = height;
        this.icon = icon;
        this.title = title;
        this.sizeLabel = sizeLabel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSizeLabel() {
        return sizeLabel;
    }
}
