/*
 * Parcelable poster category holding an id, a name, an image and a poster list, annotated for Gson
 * to read the id, cat_name, image and poster keys. writeToParcel and the Parcel constructor must
 * keep the same order: a presence byte with an optional int for id, then name, image and the typed
 * PosterItem list. Only the name and the posters have getters.
 */
package com.sk.businesscardmaker.home_fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class representing a poster category
 */
public class CategoryData implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("cat_name")
    @Expose
    private String catName;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("poster")
    @Expose
    private ArrayList<PosterItem> posters;

    public CategoryData() {
    }

    public CategoryData(Integer id, String catName, String image, ArrayList<PosterItem> posters) {
        this.id = id;
        this.catName = catName;
        this.image = image;
        this.posters = posters;
    }

    public CategoryData(Parcel in) {
        // A zero flag byte means id was null when written, so no int follows; this lets a null
        // Integer survive the round trip.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        catName = in.readString();
        image = in.readString();
        // Depends on PosterItem.CREATOR reading each item the way writeTypedList wrote it.
        posters = in.createTypedArrayList(PosterItem.CREATOR);
    }

    public static final Creator<CategoryData> CREATOR = new Creator<CategoryData>() {
        @Override
        public CategoryData createFromParcel(Parcel in) {
            return new CategoryData(in);
        }

        @Override
        public CategoryData[] newArray(int size) {
            return new CategoryData[size];
        }
    };

    public String getCatName() {
        return catName;
    }

    public ArrayList<PosterItem> getPosters() {
        return posters;
    }

    @Override
    public String toString() {
        // Prints the poster count instead of the list, reporting 0 when posters is null.
        return "CategoryData{" +
                "id=" + id +
                ", catName='" + catName + '\'' +
                ", posterCount=" + (posters != null ? posters.size() : 0) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(catName);
        dest.writeString(image);
        dest.writeTypedList(posters);
    }
}
