/*
 * Collects the parameters of a paged content request, and Gson writes each one under its
 * snake_case key: page and item count, category, sub-category, catalog, blog and JSON ids,
 * country, cache and platform settings, package name, last sync time and several flags. Under
 * Gson's default settings, boxed fields left null are dropped from the JSON, so a caller sets only
 * what a given request needs. Three fields start with values: is_template 1, is_background 0, and
 * the advertise id list null.
 */
package com.sk.businesscardmaker.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PageRequest implements Serializable {
    @Expose
    @SerializedName("page")
    private Integer page;

    @Expose
    @SerializedName("category_id")
    private Integer categoryId;

    @Expose
    @SerializedName("country_code")
    private String countryCode;
    @Expose
    @SerializedName("is_cache_enable")
    private Integer isCacheEnabled;
    @Expose
    @SerializedName("sub_category_id")
    private Integer subCategoryId;
    @Expose
    @SerializedName("blog_id")
    private Integer blogId;
    @Expose
    @SerializedName("catalog_id")
    private Integer catalogId;
    @Expose
    @SerializedName("json_id")
    private Integer jsonId;
    @Expose
    @SerializedName("item_count")
    private Integer itemCount;

    @Expose
    @SerializedName("search_category")
    private String searchCategory;
    @Expose
    @SerializedName("ai_json_id")
    private Integer aiJsonId;

    @Expose
    @SerializedName("platform")
    private Integer platform;

    @Expose
    @SerializedName("package_name")
    private String packageName;

    @Expose
    @SerializedName("last_sync_time")
    private String lastSyncTime;

    /**
     * Starts at 1 and can only be set through an int setter, so this class never makes it null;
     * getIsTemplate still maps null to 1 for instances Gson fills from JSON.
     */
    @Expose
    @SerializedName("is_template")
    private Integer isTemplate = 1;

    @Expose
    @SerializedName("is_get_data_for_1st_catalog")
    private Integer isFirstCatalogData;

    /**
     * Null until its setter runs, so by default the key is left out of the request; after
     * setAdvertiseIdList(null) it is sent as an empty array instead.
     */
    @Expose
    @SerializedName("advertise_id_list")
    private ArrayList<Integer> advertiseIdList = null;

    /**
     * Sent as 0 unless changed; this class has a setter for it but no getter.
     */
    @Expose
    @SerializedName("is_background")
    private Integer isBackground = 0;
    public ArrayList<Integer> getAdvertiseIdList() {
        return advertiseIdList;
    }

    public Integer getAiJsonId() {
        return aiJsonId;
    }

    public Integer getBlogId() {
        return blogId;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Integer getIsCacheEnabled() {
        return isCacheEnabled;
    }

    public Integer getIsFirstCatalogData() {
        return isFirstCatalogData;
    }

    /**
     * Returns a primitive, so a null field reads as 1, matching the field's starting value.
     */
    public int getIsTemplate() {
        return isTemplate!=null?isTemplate:1;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public Integer getJsonId() {
        return jsonId;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPlatform() {
        return platform;
    }

    public String getSearchCategory() {
        return searchCategory;
    }

    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    /**
     * Replaces null with a new empty list; a non-null list is stored as given, so later changes
     * the caller makes to that list show up in the request.
     */
    public void setAdvertiseIdList(ArrayList<Integer> advertiseIdList) {
        this.advertiseIdList = advertiseIdList!=null?advertiseIdList: new ArrayList<>();
    }

    public void setAiJsonId(Integer aiJsonId) {
        this.aiJsonId = aiJsonId;
    }

    public void setBlogId(Integer blogId) {
        this.blogId = blogId;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIsBackground(Integer isBackground) {
        this.isBackground = isBackground;
    }

    public void setIsCacheEnabled(Integer isCacheEnabled) {
        this.isCacheEnabled = isCacheEnabled;
    }

    public void setIsFirstCatalogData(Integer isFirstCatalogData) {
        this.isFirstCatalogData = isFirstCatalogData;
    }

    public void setIsTemplate(int isTemplate) {
        this.isTemplate = isTemplate;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setSearchCategory(String searchCategory) {
        this.searchCategory = searchCategory;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }


}
