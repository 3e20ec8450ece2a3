/*
 * Describes one poster category read from JSON by Gson: its id, name, thumbnail, the posters it
 * contains and nested subcategories, so categories form a tree. The same tree travels between
 * Android components as a Parcelable, with children parcelled recursively through this class's own
 * CREATOR. packageName and categoryType carry no serialization annotations and are filled through
 * their setters.
 */
package com.sk.businesscardmaker.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import creators.PosterItemCreator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PosterDataList implements Parcelable {

    public static final Parcelable.Creator<PosterDataList> CREATOR = new PosterItemCreator(8);

    /**
     * The JSON key cat_id lands in id and thumb_img lands in image; getCat_id and getThumb_img
     * expose them under the JSON names.
     */
    @SerializedName("cat_id")
    @Expose
    private int id;

    @SerializedName("thumb_img")
    @Expose
    private String image;

    @SerializedName("cat_name")
    @Expose
    private String cat_name;

    @SerializedName("poster_list")
    @Expose
    ArrayList<PosterThumbFull> poster_list;

    private String packageName;

    private String categoryType;

    @SerializedName("parent_id")
    @Expose
    private int parentId;

    /**
     * Subcategories use this same class, which gives a tree of any depth.
     */
    @SerializedName("children")
    @Expose
    private ArrayList<PosterDataList> children;

    public PosterDataList() {
    }

    /**
     * Reads in the order writeToParcel writes: id, name, image, poster list, packageName,
     * categoryType, parentId, children. The children list is rebuilt through
     * PosterDataList.CREATOR, which recurses into each child's own Parcel constructor.
     */
    public PosterDataList(Parcel parcel) {
        this.id = parcel.readInt();
        this.cat_name = parcel.readString();
        this.image = parcel.readString();
        this.poster_list = parcel.createTypedArrayList(PosterThumbFull.CREATOR);
        this.packageName = parcel.readString();
        this.categoryType = parcel.readString();
        this.parentId = parcel.readInt();
        this.children = parcel.createTypedArrayList(PosterDataList.CREATOR);
    }

    public int getCat_id() {
        return this.id;
    }

    public String getCat_name() {
        return this.cat_name;
    }

    public String getCategoryType() {
        return this.categoryType;
    }

    public ArrayList<PosterDataList> getChildren() {
        return this.children;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getParentId() {
        return this.parentId;
    }

    public ArrayList<PosterThumbFull> getPoster_list() {
        return this.poster_list;
    }

    public String getThumb_img() {
        return this.image;
    }

    /**
     * Returns false both when children is null and when it is an empty list, so callers need no
     * separate null check before branching.
     */
    public boolean hasChildren() {
        return this.children != null && !this.children.isEmpty();
    }

    public int describeContents() {
        return 0;
    }

    public void setCat_id(int i) {
        this.id = i;
    }

    public void setCat_name(String str) {
        this.cat_name = str;
    }

    public void setCategoryType(String str) {
        this.categoryType = str;
    }

    public void setChildren(ArrayList<PosterDataList> arrayList) {
        this.children = arrayList;
    }

    public void setPackageName(String str) {
        this.packageName = str;
    }

    public void setParentId(int i) {
        this.parentId = i;
    }

    public void setPoster_list(ArrayList<PosterThumbFull> arrayList) {
        this.poster_list = arrayList;
    }

    public void setThumb_img(String str) {
        this.image = str;
    }

    public String toString() {
        return "ClassPojo [cat_id = " + this.id + ", thumb_img = " + this.image + ", cat_name = " + this.cat_name + "]";
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.cat_name);
        parcel.writeString(this.image);
        parcel.writeTypedList(this.poster_list);
        parcel.writeString(this.packageName);
        parcel.writeString(this.categoryType);
        parcel.writeInt(this.parentId);
        parcel.writeTypedList(this.children);
    }
}
