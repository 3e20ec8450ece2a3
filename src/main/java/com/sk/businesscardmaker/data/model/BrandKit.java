/*
 * Holds a user's brand kit as plain fields that Gson fills and writes: three font paths and a list
 * of colour strings. The getters hand the fields back as stored, except the colours, which never
 * come back null. isConfigured tells whether anything at all has been chosen.
 */
package com.sk.businesscardmaker.data.model;

import java.util.ArrayList;
import java.util.List;

/** The user's brand: three font paths and colours as hex text; stored as JSON by SessionManager. */
public class BrandKit {
    private String headingFont;
    private String bodyFont;
    private String accentFont;
    /**
     * Starts empty, but Gson or setColors can leave it null; getColors covers that case.
     */
    private List<String> colors = new ArrayList<>();

    public String getHeadingFont() {
        return headingFont;
    }

    public String getBodyFont() {
        return bodyFont;
    }

    public String getAccentFont() {
        return accentFont;
    }

    public List<String> getColors() {
        // A null list gives a new empty list, so adding to that result changes nothing that is
        // stored.
        return colors != null ? colors : new ArrayList<>();
    }

    public void setHeadingFont(String headingFont) {
        this.headingFont = headingFont;
    }

    public void setBodyFont(String bodyFont) {
        this.bodyFont = bodyFont;
    }

    public void setAccentFont(String accentFont) {
        this.accentFont = accentFont;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    /** Configured once any font or colour is set. */
    public boolean isConfigured() {
        // Example: with only bodyFont set to a path this is true; with every font null or empty
        // and no colours it is false.
        return !isEmpty(headingFont) || !isEmpty(bodyFont) || !isEmpty(accentFont) || !getColors().isEmpty();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
