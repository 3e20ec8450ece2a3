/*
 * Holds the "data" object of a search reply: the list of matched categories, whether another page
 * exists and the total hit count. All three fields are boxed and may be null when the server omits
 * them, so `SearchTemplateResponse` forwards them unchanged and callers must check. `toString`
 * reports the list size rather than its contents.
 */
package com.sk.businesscardmaker.home_fragment;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchTemplateData {
    @SerializedName("category_list")
    @Expose
    private ArrayList<CategoryData> categoryList;

    @SerializedName("is_next_page")
    @Expose
    private Boolean isNextPage;

    @SerializedName("total_record")
    @Expose
    private Integer totalRecord;

    public ArrayList<CategoryData> getCategoryList() {
        return this.categoryList;
    }

    public Boolean getIsNextPage() {
        return this.isNextPage;
    }

    public Integer getTotalRecord() {
        return this.totalRecord;
    }

    public void setCategoryList(ArrayList<CategoryData> categoryList) {
        this.categoryList = categoryList;
    }

    public void setIsNextPage(Boolean isNextPage) {
        this.isNextPage = isNextPage;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    @NonNull
    @Override
    public String toString() {
        return "SearchTemplateData{totalRecord=" + this.totalRecord + ", isNextPage=" + this.isNextPage + ", categoryListSize=" + (this.categoryList != null ? this.categoryList.size() : 0) + '\'' + '}';
    }
}
