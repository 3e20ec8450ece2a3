/*
 * Carries one catalog style, an id and a name, which Gson reads from JSON and which travels
 * between screens as a Parcelable. The parcel order is id then name, in both the Parcel
 * constructor and writeToParcel.
 */
package com.sk.businesscardmaker.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import creators.PosterItemCreator;

/**
 * One entry of the catalog's "styles" list; its id is what PosterThumbFull.hasStyle matches.
 */
public class PosterStyleItem implements Parcelable {

    public static final Parcelable.Creator<PosterStyleItem> CREATOR = new PosterItemCreator(10);

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    public PosterStyleItem() {
    }

    /**
     * Must read in the order writeToParcel writes, id before name, or the two fields come back
     * shifted.
     */
    public PosterStyleItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
    }
}
