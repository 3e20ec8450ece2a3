package com.sk.businesscardmaker.frames.model;

/**
 * One frame category as the picker shows it (a tab, a search chip); the server's CategoryItem.
 */
public abstract class FrameCategoryItem {
    public abstract int getId();

    public abstract String getName();
}
