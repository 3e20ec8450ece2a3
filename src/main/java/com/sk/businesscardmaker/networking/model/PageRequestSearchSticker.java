/*
 * A Gson-mapped set of request parameters whose fields serialize under snake_case JSON keys, and
 * only fields marked @Expose are written when Gson is set to require it. Callers fill it through
 * setters and read it back through getters. Most getters return a default in place of null: an
 * empty string, an empty list, or page 1. toString reads the raw fields, so it can show null where
 * a getter would return a default.
 */
package com.sk.businesscardmaker.networking.model;

import listener.ListUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageRequestSearchSticker implements Serializable {

  /**
   * Starts empty. The setter stores a copy of the list it is given, so later changes to the
   * caller's list do not reach this request.
   */
  @Expose
  @SerializedName("advertise_id_list")
  private List<Integer> advertiseIdList = new ArrayList<>();

  @Expose @SerializedName("blog_id")
  private Integer blogId;

  @Expose @SerializedName("catalog_id")
  private Integer catalogId;

  @Expose @SerializedName("category_name")
  private String categoryName;

  @Expose @SerializedName("country_code")
  private String countryCode;

  /**
   * Defaults to 0, but the getter has no null fallback and the setter accepts null.
   */
  @SerializedName("is_cache_enable")
  @Expose
  private Integer isCacheEnabled = 0;

  /**
   * Stored as the number 0 or 1 and exposed as a boolean. isTemplate() is true only for exactly 1,
   * so a deserialized value such as 2 reads as false.
   */
  @Expose @SerializedName("is_template")
  private int isTemplate = 0;

  @Expose @SerializedName("item_count")
  private Integer itemCount;

  @Expose @SerializedName("json_id")
  private Integer jsonId;

  @Expose @SerializedName("last_sync_time")
  private String lastSyncTime;

  /**
   * Defaults to 1. After setPage(null) the field stays null while getPage still reports 1.
   */
  @Expose @SerializedName("page")
  private Integer page = 1;

  @Expose @SerializedName("platform")
  private Integer platform;

  @Expose @SerializedName("search_category")
  private String searchCategory;

  @Expose @SerializedName("sub_category_id")
  private String subCategoryId;

  public PageRequestSearchSticker() {}

  public List<Integer> getAdvertiseIdList() {
    // The fallback list is not stored, so anything added to it is lost; use setAdvertiseIdList to
    // change the ids.
    return this.advertiseIdList != null ? this.advertiseIdList : new ArrayList<>();
  }

  public Integer getBlogId() {
    return this.blogId;
  }

  public Integer getCatalogId() {
    return this.catalogId;
  }

  public String getCategoryName() {
    // This and the other String getters turn null into "", so callers can test isEmpty() without a
    // null check.
    return this.categoryName != null ? this.categoryName : "";
  }

  public String getCountryCode() {
    return this.countryCode != null ? this.countryCode : "";
  }

  public Integer getIsCacheEnabled() {
    return this.isCacheEnabled;
  }

  public Integer getItemCount() {
    return this.itemCount;
  }

  public Integer getJsonId() {
    return this.jsonId;
  }

  public String getLastSyncTime() {
    return this.lastSyncTime != null ? this.lastSyncTime : "";
  }

  public Integer getPage() {
    // The field is read once into a local, and the getter falls back to page 1 when it is null.
    Integer page = this.page;
    return page != null ? page : 1;
  }

  public Integer getPlatform() {
    return this.platform;
  }

  public String getSearchCategory() {
    return this.searchCategory != null ? this.searchCategory : "";
  }

  public String getSubCategoryId() {
    return this.subCategoryId != null ? this.subCategoryId : "";
  }

  public boolean isTemplate() {
    return this.isTemplate == 1;
  }

  public void setAdvertiseIdList(List<Integer> ids) {
    // A null argument leaves an empty list rather than null, which keeps the getter's fallback
    // from being needed after this call.
    this.advertiseIdList = ids != null ? new ArrayList<>(ids) : new ArrayList<>();
  }

  public void setBlogId(Integer id) {
    this.blogId = id;
  }

  public void setCatalogId(Integer id) {
    this.catalogId = id;
  }

  public void setCategoryName(String name) {
    this.categoryName = name;
  }

  public void setCountryCode(String code) {
    this.countryCode = code;
  }

  public void setIsCacheEnabled(Integer isCacheEnabled) {
    this.isCacheEnabled = isCacheEnabled;
  }

  public void setIsTemplate(boolean isTemplate) {
    // Maps the boolean back to the 0/1 form that is serialized.
    this.isTemplate = isTemplate ? 1 : 0;
  }

  public void setItemCount(Integer itemCount) {
    this.itemCount = itemCount;
  }

  public void setJsonId(Integer jsonId) {
    this.jsonId = jsonId;
  }

  public void setLastSyncTime(String time) {
    this.lastSyncTime = time;
  }

  public void setPage(Integer page) {
    this.page = page;
  }

  public void setPlatform(Integer platform) {
    this.platform = platform;
  }

  public void setSearchCategory(String category) {
    this.searchCategory = category;
  }

  public void setSubCategoryId(String id) {
    this.subCategoryId = id;
  }

  @Override
  public String toString() {
    // Appends raw fields, not the getter defaults, so a missing name prints as 'null' inside the
    // quotes.
    StringBuilder sb = new StringBuilder("PageRequestSearchSticker{advertiseIdList=")
        .append(this.advertiseIdList)
        .append(", blogId=").append(this.blogId)
        .append(", catalogId=").append(this.catalogId)
        .append(", categoryName='").append(this.categoryName).append('\'')
        .append(", countryCode='").append(this.countryCode).append('\'')
        .append(", isCacheEnabled=").append(this.isCacheEnabled)
        .append(", isTemplate=").append(this.isTemplate)
        .append(", itemCount=").append(this.itemCount)
        .append(", jsonId=").append(this.jsonId)
        .append(", lastSyncTime='").append(this.lastSyncTime).append('\'')
        .append(", page=").append(this.page)
        .append(", platform=").append(this.platform)
        .append(", searchCategory='").append(this.searchCategory).append('\'')
        .append(", subCategoryId='");
    // The last field and the closing quote and brace are passed to ListUtils.appendAndClose to
    // finish the string.
    return ListUtils.appendAndClose(sb, this.subCategoryId, "'}");
  }
}
