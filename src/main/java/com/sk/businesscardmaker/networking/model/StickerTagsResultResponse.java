/*
 * Extends BaseResponse with a Data payload that holds a CatalogItem list, a BgImage list, a
 * next-page flag and a total record count. The list getters never return null and the total
 * defaults to 0, but hasNextPage can still be null. Both list setters store copies, so callers'
 * lists stay separate from the model.
 */
package com.sk.businesscardmaker.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerTagsResultResponse extends BaseResponse {

  @Expose
  @SerializedName("data")
  private Data data;

  public Data getData() {
    return this.data;
  }

  public void setData(Data data) {
    this.data = data;
  }

  @Override
  public String toString() {
    // Builds its text from Data.toString, so nested lists print through their elements' own
    // toString.
    return "StickerTagsResultResponse{data=" + this.data + '}';
  }

  public static class Data implements Serializable {

    /**
     * Both lists start empty. Each getter returns a new, unstored empty list if the field becomes
     * null, so adding to that result has no effect.
     */
    @Expose
    @SerializedName("catalog_list")
    private List<CatalogItem> catalogList = new ArrayList<>();

    @Expose
    @SerializedName("content_list")
    private List<BgImage> contentList = new ArrayList<>();

    @Expose
    @SerializedName("is_next_page")
    private Boolean isNextPage;

    @Expose
    @SerializedName("total_record")
    private Integer totalRecord;

    public Data() {}

    public List<CatalogItem> getCatalogList() {
      return this.catalogList != null ? this.catalogList : new ArrayList<>();
    }

    public List<BgImage> getContentList() {
      return this.contentList != null ? this.contentList : new ArrayList<>();
    }

    public Integer getTotalRecord() {
      // A missing total reads as 0, so pagination arithmetic never unboxes null.
      return this.totalRecord != null ? this.totalRecord : 0;
    }

    /**
     * Unlike the other getters this one has no default, so it returns null when is_next_page was
     * absent.
     */
    public Boolean hasNextPage() {
      return this.isNextPage;
    }

    public void setCatalogList(List<CatalogItem> catalogList) {
      // A copy detaches the model from the caller's list, and null becomes empty.
      this.catalogList = catalogList != null ? new ArrayList<>(catalogList) : new ArrayList<>();
    }

    public void setContentList(List<BgImage> contentList) {
      this.contentList = contentList != null ? new ArrayList<>(contentList) : new ArrayList<>();
    }

    public void setHasNextPage(Boolean isNextPage) {
      this.isNextPage = isNextPage;
    }

    public void setTotalRecord(Integer totalRecord) {
      this.totalRecord = totalRecord;
    }

    @Override
    public String toString() {
      // Prints raw fields, so it can show null where the getters would return defaults.
      return "Data{catalogList=" + this.catalogList + ", contentList=" + this.contentList + ", isNextPage=" + this.isNextPage + ", totalRecord=" + this.totalRecord + '}';
    }
  }
}
