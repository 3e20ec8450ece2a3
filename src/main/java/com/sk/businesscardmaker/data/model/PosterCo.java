/*
 * Holds one poster design's template settings: background image, category and post ids, thumbnail,
 * a canvas ratio string, die-cut shape, corner radius and bleed in millimetres, and the font,
 * sticker and text lists. The ratio string is parsed on demand into a canvas width and height,
 * each defaulting to 1080. Values cross Android component boundaries through Parcel, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.sk.businesscardmaker.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import creators.PosterItemCreator;

import com.sk.businesscardmaker.editor.network.model.StickerInfo;
import com.sk.businesscardmaker.editor.network.model.TextInfo;

import java.util.ArrayList;
import java.util.List;

public class PosterCo implements Parcelable {

    /**
     * The Parcel constructor must read values in exactly the order writeToParcel writes them:
     * cat_id, ratio, back_image, post_id, post_thumb, font list, die-cut type, corner radius,
     * die-cut path, bleed. Reordering either side shifts every later value.
     */
    public static final Parcelable.Creator<PosterCo> CREATOR = new PosterItemCreator(7);
    private String back_image;
    private String cat_id;
    private String die_cut_type;
    private String die_cut_path;
    private float corner_radius_mm;
    private float bleed_mm;
    private String post_id;
    private String post_thumb;
    private String ratio;
    /**
     * The sticker and text lists are not part of the parcel, so an instance rebuilt from a Parcel
     * has both null until the setters fill them.
     */
    private List<StickerInfo> sticker_info;
    private List<TextInfo> text_info;
    private List<String> fontFiles;

    /**
     * Defaults mean no die cut, zero corner radius and zero bleed until set.
     */
    public PosterCo() {
        this.die_cut_type = "none";
        this.corner_radius_mm = 0.0f;
        this.bleed_mm = 0.0f;
    }

    public PosterCo(Parcel parcel) {
        // These defaults are overwritten by the reads below. die_cut_type can still end up null if
        // null was written, and getDieCutType maps that back to "none".
        this.die_cut_type = "none";
        this.corner_radius_mm = 0.0f;
        this.bleed_mm = 0.0f;
        this.cat_id = parcel.readString();
        this.ratio = parcel.readString();
        this.back_image = parcel.readString();
        this.post_id = parcel.readString();
        this.post_thumb = parcel.readString();
        // readStringList fills an existing list, so the list has to be created before the call.
        this.fontFiles = new ArrayList();
        parcel.readStringList(this.fontFiles);
        this.die_cut_type = parcel.readString();
        this.corner_radius_mm = parcel.readFloat();
        this.die_cut_path = parcel.readString();
        this.bleed_mm = parcel.readFloat();
    }

    public String getBack_image() {
        return this.back_image;
    }

    public String getBackgroundColor() {
        return null;
    }

    public float getBleedMm() {
        return this.bleed_mm;
    }

    /**
     * Takes the part after the separator: "1080:1920" or "1080x1920" gives 1920, and a bare "800"
     * gives 800. A null or empty ratio falls back to 1080, and so does any parse failure, such as
     * "16:9a" or "1080:" with no second part. A colon is checked before "x".
     */
    public int getCanvasHeight() {
        String currentRatio = this.ratio;
        if (currentRatio == null || currentRatio.isEmpty()) {
            return 1080;
        }

        try {
            if (this.ratio.contains(":")) {
                return Integer.parseInt(this.ratio.split(":")[1].trim());
            }
            if (this.ratio.contains("x")) {
                return Integer.parseInt(this.ratio.split("x")[1].trim());
            }
            return Integer.parseInt(this.ratio.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1080;
    }

    /**
     * Mirrors getCanvasHeight but uses the part before the separator, so "1080:1920" gives 1080. A
     * single number serves as both width and height, so "800" yields an 800 by 800 canvas.
     */
    public int getCanvasWidth() {
        String currentRatio = this.ratio;
        if (currentRatio == null || currentRatio.isEmpty()) {
            return 1080;
        }

        try {
            if (this.ratio.contains(":")) {
                return Integer.parseInt(this.ratio.split(":")[0].trim());
            }
            if (this.ratio.contains("x")) {
                return Integer.parseInt(this.ratio.split("x")[0].trim());
            }
            return Integer.parseInt(this.ratio.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1080;
    }

    public String getCat_id() {
        return this.cat_id;
    }

    public float getCornerRadiusMm() {
        return this.corner_radius_mm;
    }

    public String getDieCutPath() {
        return this.die_cut_path;
    }

    /**
     * Never returns null; a null type reads as "none".
     */
    public String getDieCutType() {
        String type = this.die_cut_type;
        return type == null ? "none" : type;
    }

    public List<String> getFontFiles() {
        return this.fontFiles;
    }

    public String getPost_id() {
        return this.post_id;
    }

    public String getPost_thumb() {
        return this.post_thumb;
    }

    public String getRatio() {
        return this.ratio;
    }

    public List<StickerInfo> getSticker_info() {
        return this.sticker_info;
    }

    public List<TextInfo> getText_info() {
        return this.text_info;
    }

    public int describeContents() {
        return 0;
    }

    public void setBack_image(String str) {
        this.back_image = str;
    }

    public void setBleedMm(float f) {
        this.bleed_mm = f;
    }

    public void setCat_id(String str) {
        this.cat_id = str;
    }

    public void setCornerRadiusMm(float f) {
        this.corner_radius_mm = f;
    }

    public void setDieCutPath(String str) {
        this.die_cut_path = str;
    }

    public void setDieCutType(String str) {
        this.die_cut_type = str;
    }

    public void setFontFiles(List<String> list) {
        this.fontFiles = list;
    }

    public void setPost_id(String str) {
        this.post_id = str;
    }

    public void setPost_thumb(String str) {
        this.post_thumb = str;
    }

    public void setRatio(String str) {
        this.ratio = str;
    }

    public void setSticker_info(List<StickerInfo> list) {
        this.sticker_info = list;
    }

    public void setText_info(List<TextInfo> list) {
        this.text_info = list;
    }

    public String toString() {
        return "ClassPojo [cat_id = " + this.cat_id + ", ratio = " + this.ratio + ", back_image = " + this.back_image + ", post_id = " + this.post_id + ", post_thumb = " + this.post_thumb + ", text_info = " + this.text_info + ", sticker_info = " + this.sticker_info + ", fontFiles = " + this.fontFiles + "]";
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.cat_id);
        parcel.writeString(this.ratio);
        parcel.writeString(this.back_image);
        parcel.writeString(this.post_id);
        parcel.writeString(this.post_thumb);
        parcel.writeStringList(this.fontFiles);
        parcel.writeString(this.die_cut_type);
        parcel.writeFloat(this.corner_radius_mm);
        parcel.writeString(this.die_cut_path);
        parcel.writeFloat(this.bleed_mm);
    }
}
