/*
 * Maps a search reply: a result code, a message and a nested `SearchTemplateData`. The code is
 * read from either a "code" or a "status" key. The category list, next-page flag and total count
 * are forwarded from the nested object, and each returns null when that object is absent.
 * `toString` nests the data object's own summary.
 */
package com.sk.businesscardmaker.home_fragment;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchTemplateResponse {
    /**
     * `alternate` lets Gson read the value from "status" when the server uses that key;
     * serialization always writes "code".
     */
    @SerializedName(alternate = {"status"}, value = "code")
    @Expose
    private Integer code;

    @SerializedName("data")
    @Expose
    private SearchTemplateData data;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Null either when "data" was absent or when it carried no list, so callers cannot tell the
     * two apart from this result.
     */
    public ArrayList<CategoryData> getCategoryList() {
        if (this.data != null) {
            return this.data.getCategoryList();
        }
        return null;
    }

    public Integer getCode() {
        return this.code;
    }

    public SearchTemplateData getData() {
        return this.data;
    }

    public Boolean getIsNextPage() {
        if (this.data != null) {
            return this.data.getIsNextPage();
        }
        return null;
    }

    public String getMessage() {
        return this.message;
    }

    public Integer getTotalRecord() {
        if (this.data != null) {
            return this.data.getTotalRecord();
        }
        return null;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(SearchTemplateData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SearchTemplateResponse{code=");
        sb.append(this.code);
        sb.append(", message='");
        sb.append(this.message);
        sb.append("'");
        sb.append(", data=");
        SearchTemplateData searchTemplateData = this.data;
        sb.append(searchTemplateData != null ? searchTemplateData.toString() : "null");
        sb.append('}');
        return sb.toString();
    }

}
