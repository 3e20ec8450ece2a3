/*
 * Wraps a list response: a message and an error string, the category tree, the available styles
 * and languages, and a locale. It is built from a Parcel or filled through setters, and each list
 * is parcelled through its element type's CREATOR.
 */
package com.sk.businesscardmaker.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import creators.PosterItemCreator;

import java.util.ArrayList;

public class PosterWithList implements Parcelable {
    public static final Creator<PosterWithList> CREATOR = new PosterItemCreator(12);
    private ArrayList<PosterDataList> data;
    private String error;
    private String message;
    private ArrayList<PosterStyleItem> styles;
    private ArrayList<PosterLanguageItem> languages;
    private String locale;

    /**
     * Reads fields in the order writeToParcel writes them: message, error, data, styles,
     * languages, locale. Parcel keeps no field names, so a change on one side must be matched on
     * the other.
     */
    public PosterWithList(Parcel in) {
        this.message = in.readString();
        this.error = in.readString();
        this.data = in.createTypedArrayList(PosterDataList.CREATOR);
        this.styles = in.createTypedArrayList(PosterStyleItem.CREATOR);
        this.languages = in.createTypedArrayList(PosterLanguageItem.CREATOR);
        this.locale = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public ArrayList<PosterDataList> getData() {
        return this.data;
    }

    public String getError() {
        return this.error;
    }

    public ArrayList<PosterLanguageItem> getLanguages() {
        return this.languages;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getMessage() {
        return this.message;
    }

    public ArrayList<PosterStyleItem> getStyles() {
        return this.styles;
    }

    public void setData(ArrayList<PosterDataList> list) {
        this.data = list;
    }

    public void setError(String str) {
        this.error = str;
    }

    public void setLanguages(ArrayList<PosterLanguageItem> list) {
        this.languages = list;
    }

    public void setLocale(String str) {
        this.locale = str;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setStyles(ArrayList<PosterStyleItem> list) {
        this.styles = list;
    }

    /**
     * Only message, error and data appear here; styles, languages and locale are left out.
     */
    public String toString() {
        return "ClassPojo [message = " + this.message + ", error = " + this.error + ", data = " + this.data + "]";
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.message);
        parcel.writeString(this.error);
        parcel.writeTypedList(this.data);
        parcel.writeTypedList(this.styles);
        parcel.writeTypedList(this.languages);
        parcel.writeString(this.locale);
    }
}
