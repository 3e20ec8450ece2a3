/*
 * Carries one image entry from a server reply: its id, URLs for the thumbnail, compressed,
 * original and sample versions, a free flag, display and original sizes, and a search category and
 * template name. Gson fills the fields by the snake_case keys given in the annotations; every
 * field is boxed, so a key absent from the reply stays null.
 */
package com.sk.businesscardmaker.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BgImage implements Serializable {

   @SerializedName("img_id")
    @Expose
    private Integer imgId;
    @SerializedName("thumbnail_img")
    @Expose
    private String thumbnailImg;
    @SerializedName("compressed_img")
    @Expose
    private String compressedImg;
    @SerializedName("original_img")
    @Expose
    private String originalImg;
    @SerializedName("sample_image")
    @Expose
    private String sampleImage;
    /**
     * Kept as the raw number from the reply; no helper here turns it into a boolean, so callers
     * compare it themselves and must allow for null.
     */
    @SerializedName("is_free")
    @Expose
    private Integer isFree;
    /**
     * Display size, kept apart from the original image's size below; as Float objects either may
     * be null, so unboxing without a check can throw.
     */
    @SerializedName("height")
    @Expose
    private Float height;
    @SerializedName("width")
    @Expose
    private Float width;
    @SerializedName("original_img_height")
    @Expose
    private Float originalImgHeight;
    @SerializedName("original_img_width")
    @Expose
    private Float originalImgWidth;
    @SerializedName("search_category")
    @Expose
    private String searchCategory;
    @SerializedName("template_name")
    @Expose
    private String templateName;

    public Integer getImgId() {
        return imgId;
    }

    public void setImgId(Integer imgId) {
        this.imgId = imgId;
    }

    public String getThumbnailImg() {
        return thumbnailImg;
    }

    public void setThumbnailImg(String thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    public String getCompressedImg() {
        return compressedImg;
    }

    public void setCompressedImg(String compressedImg) {
        this.compressedImg = compressedImg;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public String getSampleImage() {
        return sampleImage;
    }

    public void setSampleImage(String sampleImage) {
        this.sampleImage = sampleImage;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getOriginalImgHeight() {
        return originalImgHeight;
    }

    public void setOriginalImgHeight(Float originalImgHeight) {
        this.originalImgHeight = originalImgHeight;
    }

    public Float getOriginalImgWidth() {
        return originalImgWidth;
    }

    public void setOriginalImgWidth(Float originalImgWidth) {
        this.originalImgWidth = originalImgWidth;
    }

    public String getSearchCategory() {
        return searchCategory;
    }

    public void setSearchCategory(String searchCategory) {
        this.searchCategory = searchCategory;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Sets only the id and leaves every other field null, and toString then prints null for each
     * of them.
     */
    public BgImage(Integer imgId) {
        this.imgId = imgId;
    }

    /**
     * No-argument form for objects filled afterwards, by the setters or by Gson.
     */
    public BgImage() {
    }

    /**
     * Strings are wrapped in single quotes and numbers are not, so a null URL prints as 'null' in
     * quotes while a null size prints bare.
     */
    @Override
    public String toString() {
        return "BgImage{" +
                "imgId=" + imgId +
                ", thumbnailImg='" + thumbnailImg + '\'' +
                ", compressedImg='" + compressedImg + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", sampleImage='" + sampleImage + '\'' +
                ", isFree=" + isFree +
                ", height=" + height +
                ", width=" + width +
                ", originalImgHeight=" + originalImgHeight +
                ", originalImgWidth=" + originalImgWidth +
                ", searchCategory='" + searchCategory + '\'' +
                ", templateName='" + templateName + '\'' +
                '}';
    }
}
