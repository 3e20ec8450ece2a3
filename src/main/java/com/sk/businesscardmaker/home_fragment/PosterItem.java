/*
 * Holds one poster entry: the server fields (id, category id, thumbnails, ratio, paid flag) and
 * local fields for a display type, category name and suggestion text. It is a Parcelable, and
 * writeToParcel and the Parcel constructor must handle the fields in the same order, each nullable
 * Integer preceded by a presence byte. The int constructors build placeholder rows by putting the
 * same negative type code in both id and itemType. Helpers derive width, height, display thumbnail
 * and paid state from the raw fields.
 */
package com.sk.businesscardmaker.home_fragment;

import android.os.Parcel;
import android.os.Parcelable;

import creators.PosterItemCreator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PosterItem implements Parcelable {
    /**
     * Negative type codes; the int constructors store them in both id and itemType, so placeholder
     * rows carry a negative id.
     */
    public static final int TYPE_LOADING = -11;
    public static final int TYPE_IMPROVED_SEARCH = -21;
    /**
     * Android uses this to rebuild items from a Parcel.
     */
    public static final Parcelable.Creator<PosterItem> CREATOR = new PosterItemCreator(18);

    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_SUGGESTION = -20;

    @Expose(serialize = true)
    @SerializedName("cat_id")
    private Integer catId;
    private String categoryName;
    @Expose(serialize = true)
    @SerializedName("front_thumb")
    private String frontThumb;
    @Expose(serialize = true)
    @SerializedName("id")
    private Integer id;

    // --- Local Model Variable ---
    private int itemType = TYPE_NORMAL;

    @Expose(serialize = true)
    @SerializedName("paid")
    private Integer paid;
    @Expose(serialize = true)
    @SerializedName("post_thumb")
    private String postThumb;
    @Expose(serialize = true)
    @SerializedName("ratio")
    private String ratio;
    private String suggestionText;

    public PosterItem() {
    }

    public PosterItem(int typeIdentifier) {
        this.id = typeIdentifier;
        this.itemType = typeIdentifier;
    }

    public PosterItem(int typeIdentifier, String suggestionText) {
        this.id = typeIdentifier;
        this.itemType = typeIdentifier;
        this.suggestionText = suggestionText;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a 0 byte means the Integer
     * was null and no int follows.
     */
    public PosterItem(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readInt();
        }
        if (in.readByte() == 0) {
            this.catId = null;
        } else {
            this.catId = in.readInt();
        }
        this.postThumb = in.readString();
        this.ratio = in.readString();
        if (in.readByte() == 0) {
            this.paid = null;
        } else {
            this.paid = in.readInt();
        }
        this.categoryName = in.readString();
        this.itemType = in.readInt();
        this.suggestionText = in.readString();
        this.frontThumb = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getCatId() {
        return this.catId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    /**
     * Uses the trimmed front thumbnail when there is one, otherwise the post thumbnail.
     */
    public String getDisplayThumb() {
        return isTwoSided() ? this.frontThumb.trim() : this.postThumb;
    }

    public String getFrontThumb() {
        return this.frontThumb;
    }

    /**
     * Takes the part of ratio after the colon, so "1080:1920" gives 1920. With no colon, or a part
     * that is not a number, it returns 1440.
     */
    public float getHeight() {

        if (this.ratio != null && this.ratio.contains(":")) {
            try {
                return Float.parseFloat(this.ratio.split(":")[1]);
            } catch (NumberFormatException e) {
                return 1440.0f;
            }
        }
        return 1440.0f;
    }

    public Integer getId() {
        return this.id;
    }

    public int getItemType() {
        return this.itemType;
    }

    public Integer getPaid() {
        return this.paid;
    }

    public String getPostThumb() {
        return this.postThumb;
    }

    public String getRatio() {
        return this.ratio;
    }

    public String getSuggestionText() {
        return suggestionText;
    }

    /**
     * Takes the part of ratio before the colon, so "1080:1920" gives 1080. With no colon, or a
     * part that is not a number, it returns 1080.
     */
    public float getWidth() {
        if (this.ratio != null && this.ratio.contains(":")) {
            try {
                return Float.parseFloat(this.ratio.split(":")[0]);
            } catch (NumberFormatException e) {
                return 1080.0f;
            }
        }
        return 1080.0f;
    }

    /**
     * A null paid value makes both isFree and isPremium false, as does any value other than 0 or
     * 1.
     */
    public boolean isFree() {
        return this.paid != null && this.paid == 0;
    }

    public boolean isPremium() {
        return this.paid != null && this.paid == 1;
    }

    /**
     * A blank or whitespace-only front thumbnail counts as one-sided.
     */
    public boolean isTwoSided() {
        return this.frontThumb != null && !this.frontThumb.trim().isEmpty();
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setFrontThumb(String frontThumb) {
        this.frontThumb = frontThumb;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setPaid(Integer paid) {
        this.paid = paid;
    }

    public void setPostThumb(String postThumb) {
        this.postThumb = postThumb;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setSuggestionText(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    /**
     * Includes only id, catId, ratio and paid.
     */
    @Override
    public String toString() {
        return "PosterItem{" + "id=" + this.id + ", catId=" + this.catId + ", ratio='" + this.ratio + '\'' + ", paid=" + this.paid + '}';
    }

    /**
     * Each nullable Integer is written as a presence byte, either 1 followed by the int or 0
     * alone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.id);
        }
        if (this.catId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.catId);
        }
        dest.writeString(this.postThumb);
        dest.writeString(this.ratio);
        if (this.paid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.paid);
        }
        dest.writeString(this.categoryName);
        dest.writeInt(this.itemType);
        dest.writeString(this.suggestionText);
        dest.writeString(this.frontThumb);
    }
}
