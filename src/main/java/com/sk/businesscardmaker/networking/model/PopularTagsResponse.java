/*
 * A Gson response envelope carrying cause, code and message, plus a nested Data payload with a
 * next-page flag, a total count and a list of TagList entries. Every getter returns its field as
 * stored, with no defaults, so any key missing from the JSON reads as null.
 */
package com.sk.businesscardmaker.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PopularTagsResponse implements Serializable {

  @Expose @SerializedName("cause")
  private String cause;

  @Expose @SerializedName("code")
  private Integer code;

  /**
   * Null when the response JSON has no data object, so check it before reading the tag list.
   */
  @Expose @SerializedName("data")
  private Data data;

  @Expose @SerializedName("message")
  private String message;

  public PopularTagsResponse() {

  }

  public String getCause() {
    return cause;
  }
  public Integer getCode() {
    return code;
  }
  public Data getData() {
    return data;
  }
  public String getMessage() {
    return message;
  }

  public void setCause(String cause) {
    this.cause = cause;
  }
  public void setCode(Integer code) {
    this.code = code;
  }
  public void setData(Data data) {
    this.data = data;
  }
  public void setMessage(String message) {
    this.message = message;
  }

  // ── Inner class ────────────────────────────────────────────────────────
  public static class Data {

    /**
     * A boxed Boolean. Using it directly as a condition throws a NullPointerException when the key
     * was absent.
     */
    @Expose @SerializedName("is_next_page")
    private Boolean isNextPage;

    /**
     * May be null. The setter keeps the caller's list itself, so later changes to that list show
     * up here.
     */
    @Expose @SerializedName("tag_list")
    private ArrayList<TagList> tagList;

    @Expose @SerializedName("total_record")
    private Integer totalRecord;

    public Data() {

    }

    public Boolean getIsNextPage() {
      return isNextPage;
    }
    public ArrayList<TagList> getTagList() {
      return tagList;
    }
    public Integer getTotalRecord() {
      return totalRecord;
    }

    public void setIsNextPage(Boolean isNextPage) {
      this.isNextPage = isNextPage;
    }
    public void setTagList(ArrayList<TagList> tagList) {
      this.tagList = tagList;
    }
    public void setTotalRecord(Integer totalRecord) {
      this.totalRecord = totalRecord;
    }
  }
}
