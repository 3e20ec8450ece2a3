package com.sk.businesscardmaker.callApi;

import com.sk.businesscardmaker.data.model.PosterWithList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    /** The categories with their posters of one ratio (e.g. "7:4"), the home's catalog. */
    @GET("templates/catalog")
    Call<PosterWithList> getPosterCatListFull(@Query("key") String key, @Query("page") int page,
                                              @Query("cat_id") int catId, @Query("ratio") String ratio);
}
