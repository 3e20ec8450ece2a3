/*
 * Holds one language option from JSON (code, name and native name) and carries it across Parcel
 * boundaries. It derives a lowercase base code and a label from those fields.
 */
package com.sk.businesscardmaker.data.model;

import android.os.Parcel;

import creators.PosterItemCreator;

public class PosterLanguageItem implements android.os.Parcelable {

    public static final android.os.Parcelable.Creator<PosterLanguageItem> CREATOR = new PosterItemCreator(9);

    @com.google.gson.annotations.SerializedName("code")
    @com.google.gson.annotations.Expose
    private String code;

    @com.google.gson.annotations.SerializedName("name")
    @com.google.gson.annotations.Expose
    private String name;

    @com.google.gson.annotations.SerializedName("native_name")
    @com.google.gson.annotations.Expose
    private String nativeName;

    public PosterLanguageItem() {

    }

    /**
     * Returns "" for a null code. The code is cut at the first hyphen only when that hyphen is
     * past index 0, so "pt-BR" gives "pt" while "-x" stays whole as "-x". Lowercasing uses the
     * default locale.
     */
    public final String getBaseCode() {
        if (code == null) {
            return "";
        }

        // e.g. "zh-CN" -> "zh", otherwise "en" -> "en"
        int idx = code.indexOf('-');
        String base = (idx > 0) ? code.substring(0, idx) : code;
        return base.toLowerCase();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }

    /**
     * Prefers the native name; a null or empty one falls back to name, which may itself be null.
     */
    public final String getDisplayName() {
        if (nativeName != null && !nativeName.isEmpty()) {
            return nativeName;
        }
        return name;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(name);
        out.writeString(nativeName);
    }

    public PosterLanguageItem(Parcel in) {
        code = in.readString();
        name = in.readString();
        nativeName = in.readString();
    }
}
