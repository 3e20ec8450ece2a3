/*
 * Wraps a paged catalog list reply, whose "data" object holds the catalog items, a next-page flag
 * and a total count, and adds accessors that never return null for them.
 */
package com.sk.businesscardmaker.networking.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAllCatalogResponse extends BaseResponse {
    @SerializedName("data")
    @Expose
    private CatalogData data;

    @Nullable
    public CatalogData getData() {
        return data;
    }

    public void setData(@Nullable CatalogData data) {
        this.data = data;
    }

    @NonNull
    public ArrayList<CatalogItem> getCatalogItems() {
        // Absent data or an absent list yields a fresh empty list on each call, so items added to
        // it are not kept in the response.
        return (data != null) ? data.getCatalogItems() : new ArrayList<>();
    }

    /**
     * An absent object or flag counts as no further page.
     */
    public boolean hasNextPage() {
        return data != null && Boolean.TRUE.equals(data.getHasNextPage());
    }

    public int getTotalRecords() {
        // Absent data or an absent count gives 0.
        return (data == null || data.getTotalRecords() == null) ? 0 : data.getTotalRecords();
    }

    /**
     * Static nested, so Gson can create it without an enclosing response instance.
     */
    public static class CatalogData {

        @SerializedName("category_list")
        @Expose
        private ArrayList<CatalogItem> catalogItems;

        @SerializedName("is_next_page")
        @Expose
        private Boolean hasNextPage;

        @SerializedName("total_record")
        @Expose
        private Integer totalRecords;

        @NonNull
        public ArrayList<CatalogItem> getCatalogItems() {
            return (catalogItems != null) ? catalogItems : new ArrayList<>();
        }

        public void setCatalogItems(@Nullable ArrayList<CatalogItem> catalogItems) {
            this.catalogItems = catalogItems;
        }

        @Nullable
        public Boolean getHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(@Nullable Boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        @Nullable
        public Integer getTotalRecords() {
            return totalRecords;
        }

        public void setTotalRecords(@Nullable Integer totalRecords) {
            this.totalRecords = totalRecords;
        }
    }
}
