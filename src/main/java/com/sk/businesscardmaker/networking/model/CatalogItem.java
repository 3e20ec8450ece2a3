/*
 * Describes one catalog from a server reply: ids, name, several image URLs, free and featured
 * flags stored as numbers, an offline flag and the list of BgImage entries it contains. Gson fills
 * it by the annotated keys, and the boolean accessors turn the numeric flags into true or false.
 * equals and hashCode cover all thirteen data fields, so two items are equal only when every field
 * matches, the image list included.
 */
package com.sk.businesscardmaker.networking.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class CatalogItem implements Serializable {

    /**
     * Pins the serial version so Java serialization does not derive one from the class shape, and
     * saved forms stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("catalog_id")
    private Integer catalogId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("thumbnail_img")
    private String thumbnailImageUrl;
    @Expose
    @SerializedName("compressed_img")
    private String compressedImageUrl;
    @Expose
    @SerializedName("original_img")
    private String originalImageUrl;
    @Expose
    @SerializedName("webp_thumbnail_img")
    private String webpThumbnailImageUrl;
    @Expose
    @SerializedName("webp_original_img")
    private String webpOriginalImageUrl;
    @Expose
    @SerializedName("is_free")
    private Integer isFree;
    @Expose
    @SerializedName("is_featured")
    private Integer isFeatured;
    @Expose
    @SerializedName("category_id")
    private Integer categoryId;
    @Expose
    @SerializedName("sub_category_id")
    private Integer subCategoryId;

    /**
     * A primitive with a false default: the no-argument constructor keeps this initialiser, so a
     * reply without the key leaves it false, while the boxed fields stay null.
     */
    @Expose
    @SerializedName("is_offline")
    private boolean isOffline = false;

    /**
     * Each BgImage here takes part in equals and hashCode through the list; BgImage overrides
     * neither, so elements compare by identity and two separately parsed but identical lists are
     * not equal.
     */
    @Expose
    @SerializedName("image_list")
    private ArrayList<BgImage> imageDetails;

    /**
     * Builds a partial item from id, name and thumbnail only; every other field stays null and
     * isOffline stays false.
     */
    public CatalogItem(@Nullable Integer catalogId, @Nullable String name, @Nullable String thumbnailImageUrl) {
        this.catalogId = catalogId;
        this.name = name;
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public CatalogItem() {
    }

    public @Nullable Integer getCatalogId() {
        return catalogId;
    }

    public @Nullable Integer getCategoryId() {
        return categoryId;
    }

    public @Nullable String getCompressedImageUrl() {
        return compressedImageUrl;
    }
    public @Nullable ArrayList<BgImage> getImageDetails() {
        return imageDetails;
    }

    public @Nullable Integer getIsFeatured() {
        return isFeatured;
    }

    public @Nullable Integer getIsFree() {
        return isFree;
    }

    public @Nullable String getName() {
        return name;
    }

    public @Nullable String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public @Nullable Integer getSubCategoryId() {
        return subCategoryId;
    }

    public @Nullable String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public @Nullable String getWebpOriginalImageUrl() {
        return webpOriginalImageUrl;
    }

    public @Nullable String getWebpThumbnailImageUrl() {
        return webpThumbnailImageUrl;
    }

    /**
     * Every field is mutable and feeds the hash, so an item held in a hash-based set or map must
     * not be changed through a setter, or it can no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(catalogId, categoryId, compressedImageUrl, isFeatured, isFree, name, originalImageUrl,
                subCategoryId, thumbnailImageUrl, webpOriginalImageUrl, webpThumbnailImageUrl, isOffline,imageDetails);
    }

    /**
     * Only the exact value 1 counts: null, 0 or 2 all give false.
     */
    public boolean isFeatured() {
        return isFeatured != null && isFeatured == 1;
    }

    /**
     * Same rule as isFeatured: null or any value other than 1 reads as not free.
     */
    public boolean isFree() {
        return isFree != null && isFree == 1;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setCatalogId(@Nullable Integer catalogId) {
        this.catalogId = catalogId;
    }

    public void setCategoryId(@Nullable Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCompressedImageUrl(@Nullable String compressedImageUrl) {
        this.compressedImageUrl = compressedImageUrl;
    }

    public void setImageDetails(@Nullable ArrayList<BgImage> imageDetails) {
        this.imageDetails = imageDetails;
    }

    public void setIsFeatured(@Nullable Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public void setIsFree(@Nullable Integer isFree) {
        this.isFree = isFree;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public void setOriginalImageUrl(@Nullable String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }

    public void setSubCategoryId(@Nullable Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setThumbnailImageUrl(@Nullable String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public void setWebpOriginalImageUrl(@Nullable String webpOriginalImageUrl) {
        this.webpOriginalImageUrl = webpOriginalImageUrl;
    }

    public void setWebpThumbnailImageUrl(@Nullable String webpThumbnailImageUrl) {
        this.webpThumbnailImageUrl = webpThumbnailImageUrl;
    }

    @Override
    public String toString() {
        return "CatalogItem{" +
                "catalogId=" + catalogId +
                ", name='" + name + '\'' +
                ", thumbnailImageUrl='" + thumbnailImageUrl + '\'' +
                ", compressedImageUrl='" + compressedImageUrl + '\'' +
                ", originalImageUrl='" + originalImageUrl + '\'' +
                ", webpThumbnailImageUrl='" + webpThumbnailImageUrl + '\'' +
                ", webpOriginalImageUrl='" + webpOriginalImageUrl + '\'' +
                ", isFree=" + isFree +
                ", isFeatured=" + isFeatured +
                ", categoryId=" + categoryId +
                ", subCategoryId=" + subCategoryId +
                ", isOffline=" + isOffline +
                ", imageDetails=" + imageDetails +
                '}';
    }

    /**
     * Uses instanceof, so a subclass instance can compare equal to a plain CatalogItem when all
     * fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CatalogItem)) return false;
        CatalogItem item = (CatalogItem) o;
        return isOffline == item.isOffline &&
                Objects.equals(catalogId, item.catalogId) &&
                Objects.equals(categoryId, item.categoryId) &&
                Objects.equals(compressedImageUrl, item.compressedImageUrl) &&
                Objects.equals(isFeatured, item.isFeatured) &&
                Objects.equals(isFree, item.isFree) &&
                Objects.equals(name, item.name) &&
                Objects.equals(originalImageUrl, item.originalImageUrl) &&
                Objects.equals(subCategoryId, item.subCategoryId) &&
                Objects.equals(thumbnailImageUrl, item.thumbnailImageUrl) &&
                Objects.equals(webpOriginalImageUrl, item.webpOriginalImageUrl) &&
                Objects.equals(webpThumbnailImageUrl, item.webpThumbnailImageUrl) &&
                Objects.equals(imageDetails, item.imageDetails);
    }
}
