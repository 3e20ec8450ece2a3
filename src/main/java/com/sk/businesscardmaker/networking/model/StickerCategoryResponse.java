/*
 * Extends BaseResponse with a data payload that holds a next-page flag, a total count and a list
 * of BgImage items. The list sits under a second "data" key inside the outer "data" object.
 */
package com.sk.businesscardmaker.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerCategoryResponse extends BaseResponse {

  @Expose @SerializedName("data")
  private StickerCategoryData data;

  public StickerCategoryData getData() {
    return this.data;
  }

  public void setData(StickerCategoryData data) {
    this.data = data;
  }

  public static class StickerCategoryData implements Serializable {

    @Expose @SerializedName("is_next_page")
    private Boolean isNextPage;

    @Expose @SerializedName("total_record")
    private Integer totalRecord;

    /**
     * Starts empty. The setter swaps null for a new empty list but otherwise keeps the caller's
     * own list.
     */
    @Expose @SerializedName("data")
    private List<BgImage> stickerList = new ArrayList<>();

    public List<BgImage> getStickerList() {
      return this.stickerList;
    }

    public Integer getTotalRecord() {
      return this.totalRecord;
    }

    /**
     * Returns the boxed field unchanged, so it is null when the JSON omitted is_next_page.
     * Unboxing it in a condition then throws.
     */
    public Boolean hasNextPage() {
      return this.isNextPage;
    }

    public void setHasNextPage(Boolean hasNextPage) {
      this.isNextPage = hasNextPage;
    }

    public void setStickerList(List<BgImage> stickerList) {
      this.stickerList = stickerList != null ? stickerList : new ArrayList<>();
    }

    public void setTotalRecord(Integer totalRecord) {
      this.totalRecord = totalRecord;
    }
  }
}
