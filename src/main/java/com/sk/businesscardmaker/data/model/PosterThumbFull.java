/*
 * Represents one poster template entry from JSON and as a Parcelable, and turns its raw fields
 * into what a list needs: a resolved thumbnail URL, the ratio to show, premium and legacy status,
 * and style membership. A non-blank front_thumb marks a two-sided template, and that test steers
 * both getDisplayThumb and getDisplayRatio. Relative image paths are joined to g.serverOrigin()
 * under /images/poster/thumb/.
 */
package com.sk.businesscardmaker.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import creators.PosterItemCreator;

import com.bumptech.glide.g;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PosterThumbFull implements Parcelable {

    public static final Creator<PosterThumbFull> CREATOR = new PosterItemCreator(11);

    @SerializedName("post_id")
    @Expose
    public int id;

    @SerializedName("cat_id")
    @Expose
    public int catId;

    @SerializedName("post_thumb")
    @Expose
    public String post_thumb;

    @SerializedName("combined_thumb")
    @Expose
    public String combined_thumb;

    @SerializedName("combined_ratio")
    @Expose
    public String combined_ratio;

    @SerializedName("front_thumb")
    @Expose
    public String front_thumb;

    @SerializedName("ratio")
    @Expose
    public String ratio;

    @SerializedName("styles")
    @Expose
    public String styles;

    /**
     * The premium-related fields are boxed so that a missing JSON key stays null; isPremium reads
     * them in a fixed priority.
     */
    @SerializedName("paid")
    @Expose
    public Integer paid;

    @SerializedName("is_premium")
    @Expose
    public Integer isPremiumInt;

    @SerializedName("is_pro")
    @Expose
    public Integer isProInt;

    @SerializedName("premium")
    @Expose
    public Boolean premiumFlag;

    @SerializedName("is_legacy")
    @Expose
    public Integer isLegacyInt;

    /** Marks an ad placeholder row in a list (MainNew); not from JSON, not parcelled. */
    public String isAds;

    public PosterThumbFull() {
    }

    /**
     * Boxed values go through readValue so that null survives the round trip. The order must match
     * writeToParcel exactly, with front_thumb read last.
     */
    public PosterThumbFull(Parcel parcel) {
        this.id = parcel.readInt();
        this.catId = parcel.readInt();
        this.post_thumb = parcel.readString();
        this.combined_thumb = parcel.readString();
        this.combined_ratio = parcel.readString();
        this.ratio = parcel.readString();
        this.styles = parcel.readString();
        this.paid = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.isPremiumInt = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.isProInt = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.premiumFlag = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.isLegacyInt = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.front_thumb = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Two-sided templates always show ratio. Otherwise a non-blank combined_ratio is preferred
     * after trimming, and ratio is the fallback.
     */
    public String getDisplayRatio() {
        if (isTwoSided()) {
            return ratio;
        }
        if (combined_ratio != null && !combined_ratio.trim().isEmpty()) {
            return combined_ratio.trim();
        }
        return ratio;
    }

    /**
     * A two-sided template shows its front image. Otherwise a non-blank combined_thumb is resolved
     * the same way as the other thumbnails, and failing that the post thumbnail is used.
     */
    public String getDisplayThumb() {
        if (isTwoSided()) {
            return getFront_thumb();
        }
        if (combined_thumb != null && !combined_thumb.trim().isEmpty()) {
            String value = combined_thumb.trim();
            if (value.startsWith("http://") || value.startsWith("https://")) {
                return value;
            }
            return g.serverOrigin().concat("/images/poster/thumb/") + value.replaceFirst("^/+", "");
        }
        return getPost_thumb();
    }

    /**
     * Absolute http or https values pass through trimmed. Anything else has its leading slashes
     * removed and goes under /images/poster/thumb/, so "/a.png" and "a.png" both end in
     * /images/poster/thumb/a.png. A null or blank value is returned as stored.
     */
    public String getFront_thumb() {
        if (front_thumb != null && !front_thumb.trim().isEmpty()) {
            String value = front_thumb.trim();
            if (value.startsWith("http://") || value.startsWith("https://")) {
                return value;
            }
            return g.serverOrigin().concat("/images/poster/thumb/") + value.replaceFirst("^/+", "");
        }
        return front_thumb;
    }

    public int getPost_id() {
        return this.id;
    }

    public String getPost_thumb() {
        if (post_thumb != null && !post_thumb.trim().isEmpty()) {
            String value = post_thumb.trim();
            if (value.startsWith("http://") || value.startsWith("https://")) {
                return value;
            }

            return g.serverOrigin().concat("/images/poster/thumb/") + value.replaceFirst("^/+", "");
        }

        return post_thumb;
    }

    public String getRatio() {
        return this.ratio;
    }

    /**
     * A zero or negative i matches every template. styles is a comma list such as "1, 3,x": an i
     * of 3 matches after trimming, and "x" is skipped without error. Null or blank styles match
     * nothing.
     */
    public boolean hasStyle(int i) {
        if (i <= 0) return true;
        if (styles == null || styles.trim().isEmpty()) return false;
        String[] parts = styles.split(",");
        for (String part : parts) {
            try {
                if (Integer.parseInt(part.trim()) == i) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    public boolean isLegacyTemplate() {
        return isLegacyInt != null && isLegacyInt == 1;
    }

    /**
     * The first non-null field decides, in the order premiumFlag, paid, isPremiumInt, isProInt,
     * and later fields are not consulted. So paid 0 with is_premium 1 is not premium. The Integer
     * fields count only when equal to 1.
     */
    public boolean isPremium() {
        if (premiumFlag != null) {
            return premiumFlag;
        }
        if (paid != null) {
            return paid == 1;
        }
        if (isPremiumInt != null) {
            return isPremiumInt == 1;
        }
        if (isProInt != null) {
            return isProInt == 1;
        }
        return false;
    }

    public boolean isTwoSided() {
        return front_thumb != null && !front_thumb.trim().isEmpty();
    }

    public void setCatId(int i) {
        this.catId = i;
    }

    public void setPost_id(int i) {
        this.id = i;
    }

    public void setPost_thumb(String str) {
        this.post_thumb = str;
    }

    public void setRatio(String str) {
        this.ratio = str;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.catId);
        parcel.writeString(this.post_thumb);
        parcel.writeString(this.combined_thumb);
        parcel.writeString(this.combined_ratio);
        parcel.writeString(this.ratio);
        parcel.writeString(this.styles);
        parcel.writeValue(this.paid);
        parcel.writeValue(this.isPremiumInt);
        parcel.writeValue(this.isProInt);
        parcel.writeValue(this.premiumFlag);
        parcel.writeValue(this.isLegacyInt);
        parcel.writeString(this.front_thumb);
    }
}
