/*
 * Shows one category of posters in a vertical list. onCreate sets up the collapsing toolbar and
 * calls getPosterList, which requests category data with Retrofit and, on success, appends it to
 * posterDatas and builds the list through setupAdapter; on failure it schedules a retry.
 * setupAdapter takes only the first returned category, repeats its poster list four times into
 * snapDataThumb and gives that to SeeMorePosterListAdapter with a matching viewTypes array.
 * loadNativeAdsInGRid and insertAdsInMenuItemsGrid insert ad placeholder items into snapDataThumb
 * before building the same adapter.
 */
package com.sk.businesscardmaker.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.qintong.library.InsLoadingView;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.adapterMaster.SeeMorePosterListAdapter;
import com.sk.businesscardmaker.callApi.ApiClient;
import com.sk.businesscardmaker.callApi.ApiInterface;
import com.sk.businesscardmaker.data.model.PosterDataList;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.data.model.PosterWithList;
import com.sk.businesscardmaker.utils.Config;
import com.sk.businesscardmaker.utils.PreferenceClass;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainNew extends BaseActivity {

    /**
     * The category id and ratio are sent with every poster request, and ratio is also passed to
     * the adapter.
     */
    int catID = 0;
    private RecyclerView rvSubList;
    private SeeMorePosterListAdapter seeMorePosterListAdapter;

    String ratio = "7:4";

    ArrayList<PosterDataList> posterDatas = new ArrayList<>();
    ArrayList<PosterThumbFull> snapDataThumb = new ArrayList<>();

    /**
     * cnt and totalAds are set by loadNativeAdsInGRid and bound the ad insertion loop.
     */
    private int cnt = 0;
    private int totalAds;
    private LinearLayoutManager mLayoutManager;
    private InsLoadingView loading_view;
    /**
     * Holds one entry per item in snapDataThumb and is handed to the adapter together with the
     * list.
     */
    private int[] viewTypes;
    private PreferenceClass preferenceClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main);

        preferenceClass = new PreferenceClass(this);
        loading_view = findViewById(R.id.loading_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("poster");

        getPosterList();
    }

    public void getPosterList() {
        // Builds the API service from the base URL saved under "base_url"; the client is created
        // again on every call, retries included.
        final ApiInterface service = ApiClient
                .getClient(Config.loadString(this, "base_url"))
                .create(ApiInterface.class);


        service.getPosterCatListFull("YOUR_API_KEY", 1, catID, ratio)
                .enqueue(new Callback<PosterWithList>() {
                    @Override
                    public void onResponse(Call<PosterWithList> call, Response<PosterWithList> response) {
                        try {
                            // A null body or null data throws here and is caught below, so
                            // setupAdapter never runs and the loading view stays on screen.
                            for (PosterDataList mBean : response.body().getData()) {
                                // Items are appended rather than replaced, so each successful call
                                // adds to whatever earlier calls stored.
                                posterDatas.add(mBean);
                            }
                            Log.e("pos cat ArrayList", "==" + posterDatas.size());
                            // Runs inside the try, so errors in setupAdapter, such as an empty
                            // data list, are caught as well and only printed.
                            setupAdapter();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<PosterWithList> call, Throwable t) {
                        // Retries after a pause, and only while the screen is open.
                        loading_view.postDelayed(() -> {
                            if (!isFinishing() && !isDestroyed()) getPosterList();
                        }, 3000);
                        Log.e("onFailure second", "=====" + t.getMessage());
                    }
                });
    }

    private void setupAdapter() {

        rvSubList = findViewById(R.id.recycler);
        rvSubList.setNestedScrollingEnabled(false);

        mLayoutManager = new LinearLayoutManager(this);

        snapDataThumb = new ArrayList<>();
        // The first category's poster list is added four times, so 5 posters become 20 items with
        // each poster shown four times; posterDatas.get(0) throws when the response had no
        // categories.
        snapDataThumb.addAll(posterDatas.get(0).getPoster_list());
        snapDataThumb.addAll(posterDatas.get(0).getPoster_list());
        snapDataThumb.addAll(posterDatas.get(0).getPoster_list());
        snapDataThumb.addAll(posterDatas.get(0).getPoster_list());

        preferenceClass.getBoolean("isAdsDisabled", false);

        if (false) {
            Log.e("native", "===========" + snapDataThumb.size());
            loadNativeAdsInGRid(posterDatas.get(0).getCat_id());
        } else {

            loading_view.setVisibility(View.GONE);

            // One entry per item, each 0, so the whole list uses a single view type; with 20 items
            // the array has length 20.
            viewTypes = new int[snapDataThumb.size()];
            for (int i = 0; i < snapDataThumb.size(); i++) {
                viewTypes[i] = 0;
            }

            rvSubList.setLayoutManager(mLayoutManager);
            if (snapDataThumb != null && rvSubList != null) {
                seeMorePosterListAdapter = new SeeMorePosterListAdapter(posterDatas.get(0).getCat_id(), snapDataThumb, ratio, this, viewTypes);
                rvSubList.setAdapter(seeMorePosterListAdapter);
            }
        }
    }

    private void loadNativeAdsInGRid(int cat_id) {
        // cnt is the item count before insertion, and totalAds is one ad per four items rounded
        // down, so 20 items give 5.
        cnt = snapDataThumb.size();
        totalAds = cnt / 4;

        Log.e("nativeInside", "===========" + snapDataThumb.size());

        insertAdsInMenuItemsGrid(cat_id);
    }

    private void insertAdsInMenuItemsGrid(int cat_id) {
        // every ninth slot becomes an ad placeholder
        int i = 1;
        // The loop runs cnt + totalAds times with i equal to index + 1, so placeholders go in at
        // index 8, 17, 26 and so on; with 20 items, 25 iterations give index 8 and 17, two
        // placeholders and a final size of 22.
        for (int index = 0; index < cnt + totalAds; index++) {
            if (i % 9 == 0) {
                try {
                    PosterThumbFull itemsModel = new PosterThumbFull();
                    // A placeholder item carries only isAds set to "Ads" and no poster data.
                    itemsModel.isAds = "Ads";
                    snapDataThumb.add(index, itemsModel);

                } catch (IndexOutOfBoundsException e) {
                    PosterThumbFull itemsModel = new PosterThumbFull();
                    itemsModel.isAds = "Ads";
                    snapDataThumb.add(index, itemsModel);

                    e.printStackTrace();
                }
            }
            i++;
        }

        loading_view.setVisibility(View.GONE);
        // rvSubList and mLayoutManager are the ones created in setupAdapter before this method is
        // reached.
        rvSubList.setLayoutManager(mLayoutManager);
        Log.e("snapData", "===========" + snapDataThumb.size());
        if (snapDataThumb != null && rvSubList != null) {
            seeMorePosterListAdapter = new SeeMorePosterListAdapter(cat_id, snapDataThumb, ratio, this, viewTypes);
            rvSubList.setAdapter(seeMorePosterListAdapter);
        }
    }
}
