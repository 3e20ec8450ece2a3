/*
 * Body of the template search POST. `SearchResultActivity` fills it with package name, page size,
 * one-based page and query, then serializes it with a Gson that writes only `@Expose` fields under
 * the snake_case names given here. Null fields are left out of the JSON, because that Gson builder
 * does not enable `serializeNulls`.
 */
package com.sk.businesscardmaker.home_fragment;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchTemplateRequest {
    @SerializedName("package_name")
    @Expose
    private String packageName;

    @SerializedName("item_count")
    @Expose
    private Integer itemCount;

    @SerializedName("page")
    @Expose
    private Integer page;

    @SerializedName("search_category")
    @Expose
    private String searchCategory;

    /**
     * No-argument constructor, leaving all fields null; the search screen uses the four-argument
     * form.
     */
    public SearchTemplateRequest() {
    }

    /**
     * Argument order matches the JSON keys in declaration order: package_name, item_count, page,
     * search_category.
     */
    public SearchTemplateRequest(String packageName, Integer itemCount, Integer page, String searchCategory) {
        this.packageName = packageName;
        this.itemCount = itemCount;
        this.page = page;
        this.searchCategory = searchCategory;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getPage() {
        return page;
    }

    public String getSearchCategory() {
        return searchCategory;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setSearchCategory(String searchCategory) {
        this.searchCategory = searchCategory;
    }

    @NonNull
    @Override
    public String toString() {
        return "SearchTemplateRequest{" +
                "packageName='" + packageName + '\'' +
                ", itemCount=" + itemCount +
                ", page=" + page +
                ", searchCategory='" + searchCategory + '\'' +
                '}';
    }
}
