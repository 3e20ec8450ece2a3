/*
 * Wraps an existing RecyclerView adapter and inserts a Facebook native-ad row after every
 * adItemInterval content rows, remapping positions so the wrapped adapter only sees its own
 * indices. A Builder fills a Param object. The constructor checks that the interval suits any grid
 * and gives ad rows the full grid width. Ads arrive later through addNativeAd or addNativeAdObj,
 * which reset the count cursor and notify the wrapped adapter. Each ad row that binds takes the ad
 * at count, not the ad for its row position. count steps forward on each bind and goes back to 0
 * once it runs past the list, so ads rotate in bind order and rows with no ad left collapse to
 * zero size.
 */
package com.sk.businesscardmaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.sk.businesscardmaker.R;

import java.util.ArrayList;
import java.util.List;

public class FBNativeAdAdapter extends RecyclerViewAdapterWrapper {
    /**
     * View type for ad rows; onCreateViewHolder routes on it, so a wrapped view type equal to this
     * value would also get an ad holder.
     */
    public static final int TYPE_FB_NATIVE_ADS = 900;
    public static final int DEFAULT_AD_ITEM_INTERVAL = 10;
    private final Param mParam;

    /**
     * After addNativeAd this field points at the caller's own list object, so later addNativeAdObj
     * calls append into that list.
     */
    @NonNull
    List<NativeAd> nativeAd=new ArrayList<NativeAd>();
    /**
     * Index in nativeAd of the next ad to show; onBindViewHolder passes it in place of the row
     * position.
     */
    int count =1;
    boolean isLoad=false;


    public static class Builder {
        private final Param mParam;

        private Builder(@NonNull final Param param) {
            this.mParam = param;
        }

        /**
         * The only way to get a Builder, since its constructor is private. It sets defaults that
         * the other builder methods can override before build.
         */
        public static Builder with(@NonNull final String facebookPlacementId, @NonNull final RecyclerView.Adapter adapter) {
            final Param param = new Param();
            param.facebookPlacementId = facebookPlacementId;
            param.adapter = adapter;
            param.adItemInterval = DEFAULT_AD_ITEM_INTERVAL;
            param.itemContainerLayoutRes = R.layout.item_facebook_native_ad_outline;
            param.itemContainerId = R.id.ad_container;
            param.forceReloadAdOnBind = true;
            return new Builder(param);
        }

        /**
         * Must be above zero because getItemCount divides by it. With a grid it must also be a
         * multiple of the span count, or the constructor throws.
         */
        public Builder adItemInterval (final int adItemInterval) {
            mParam.adItemInterval = adItemInterval;
            return this;
        }

        /**
         * The layout must hold a view with itemContainerId that contains a NativeAdLayout with id
         * lv_ads, because onCreateAdViewHolder casts and fills it.
         */
        public Builder adLayout (@LayoutRes final int  itemContainerLayoutRes, @IdRes final int itemContainerId) {
            mParam.itemContainerLayoutRes = itemContainerLayoutRes;
            mParam.itemContainerId = itemContainerId;
            return this;
        }

        public FBNativeAdAdapter build() {
            return new FBNativeAdAdapter(mParam);
        }

        /**
         * Must be called before build, since the span lookup is installed in the constructor.
         */
        public Builder enableSpanRow(@NonNull final GridLayoutManager gridLayoutManager) {
            mParam.gridLayoutManager = gridLayoutManager;
            return this;
        }

        public Builder forceReloadAdOnBind(final boolean enabled) {
            mParam.forceReloadAdOnBind = enabled;
            return this;
        }
    }

    private FBNativeAdAdapter(@NonNull final Param param) {
        super(param.adapter);
        mParam = param;
        // The check runs first, so an invalid grid throws before its span lookup is replaced.
        assertConfig();
        setSpanAds();

    }

    private void assertConfig() {
        if(mParam.gridLayoutManager != null) {
            int numColumnGrid = mParam.gridLayoutManager.getSpanCount();
            // Example: interval 10 with 3 columns leaves 10 % 3 = 1 and throws. With 2 columns,
            // the 10 items fill 5 full rows and the ad starts a fresh row.
            if((mParam.adItemInterval % numColumnGrid) != 0) {
                throw new IllegalArgumentException(String.format("The adItemInterval (%d) is not divisible by number of columns in GridLayoutManager (%d)", mParam.adItemInterval, numColumnGrid));
            }
        }
    }

    private int convertAdPosition2OrgPosition(int position) {
        // Example with interval 10: position 11 gives 11 - 12/11 = 10, and position 9 gives 9 -
        // 10/11 = 9. Position 10 itself is an ad and is never mapped.
        return position - ((position + 1) / (mParam.adItemInterval + 1));  // exclude all Ad View in-front this position
    }

    @Override
    public int getItemCount() {
        final int originalCount = super.getItemCount();
        // Example: 25 items with interval 10 gives 25 + 2 = 27 rows, with ads at positions 10 and
        // 21. 9 items gives no ads.
        return originalCount + originalCount / mParam.adItemInterval;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad positions are tested first, so the wrapped adapter is never asked about a row it does
        // not own.
        if (isAdPosition(position)) {
            return TYPE_FB_NATIVE_ADS;
        } else {
            final int orgPosition = convertAdPosition2OrgPosition(position);
            return super.getItemViewType(orgPosition);
        }
    }

    private boolean isAdPosition(int position) {
        // Each (adItemInterval + 1)-th item (with index starting at 0) should be Ad
        return (position + 1) % (mParam.adItemInterval + 1) == 0;
    }

    /**
     * The position received here is the ad index from count, not the adapter position of the row.
     */
    public void onBindAdViewHolder(RecyclerView.ViewHolder vh, int position) {



        LayoutViewHolder layoutViewHolder = (LayoutViewHolder) vh;


        Log.e("two","==="+ count);
        Log.e("two","==="+ position);
        Log.e("two","==="+ nativeAd.size());
        // Shows an ad only when the index is inside the list and its entry is non-null; every
        // other case collapses the row.
        if (position<nativeAd.size() && nativeAd.size()>0){
            if (nativeAd != null &&nativeAd.get(position)!=null) {
                // Detaches the ad from the views it was last registered with, since rotation can
                // bind the same ad to several recycled holders.
                nativeAd.get(position).unregisterView();
                NativeAd nativeAd1 = (NativeAd) nativeAd.get(position);
                // A recycled holder may have been shrunk to 0x0 and hidden by an earlier empty
                // bind, so its size and visibility are restored here.
                ViewGroup.LayoutParams layoutParams = layoutViewHolder.itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutViewHolder.itemView.setLayoutParams(layoutParams);
                layoutViewHolder.itemView.setVisibility(View.VISIBLE);
                layoutViewHolder.itemView.setVisibility(View.VISIBLE);
                layoutViewHolder.rv_lay.setVisibility(View.GONE);
                layoutViewHolder.lv_ads.setVisibility(View.VISIBLE);
                layoutViewHolder.nativeAdTitle.setText(nativeAd1.getAdvertiserName());
                layoutViewHolder.nativeAdSocialContext.setText(nativeAd1.getAdSocialContext());
                layoutViewHolder.nativeAdCallToAction.setText(nativeAd1.getAdCallToAction());
                // Create native UI using the ad metadata.
                AdOptionsView adOptionsView = new AdOptionsView(layoutViewHolder.getContext(), nativeAd1, layoutViewHolder.lv_ads);
                // Clears the previous options view so a recycled holder does not collect several.
                layoutViewHolder.adChoicesContainer.removeAllViews();
                layoutViewHolder.adChoicesContainer.addView(adOptionsView, 0);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();

                clickableViews.add(layoutViewHolder.nativeAdTitle);
                clickableViews.add(layoutViewHolder.nativeAdCallToAction);

                // Only the title and call-to-action are passed as clickable; media and icon are
                // passed as the ad's media and icon views.
                nativeAd1.registerViewForInteraction(
                        layoutViewHolder.nativeAdContainer, layoutViewHolder.nativeAdMedia, layoutViewHolder.nativeAdIcon, clickableViews);
            }
            else {
                ViewGroup.LayoutParams layoutParams = layoutViewHolder.itemView.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                layoutViewHolder.itemView.setLayoutParams(layoutParams);
                layoutViewHolder.itemView.setVisibility(View.GONE);
                layoutViewHolder.itemView.setVisibility(View.GONE);
                layoutViewHolder.rv_lay.setVisibility(View.GONE);
                layoutViewHolder.lv_ads.setVisibility(View.GONE);
            }
        }
        else {
            // No ad is left for this index, so the row shrinks to zero size and is hidden instead
            // of leaving a blank slot.
            ViewGroup.LayoutParams layoutParams = layoutViewHolder.itemView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutViewHolder.itemView.setLayoutParams(layoutParams);
            layoutViewHolder.itemView.setVisibility(View.GONE);
            layoutViewHolder.itemView.setVisibility(View.GONE);
            layoutViewHolder.rv_lay.setVisibility(View.GONE);
            layoutViewHolder.lv_ads.setVisibility(View.GONE);
        }


        // Moves the cursor forward or wraps it. With 2 ads, successive ad binds use 0, 1, then 2,
        // which is out of range so that row is hidden and count resets to 0, then 0 again.
        if (position>=nativeAd.size()){

            count=0;
        }
        else {

            count=position+1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {
        if (getItemViewType(position) == TYPE_FB_NATIVE_ADS) {
            // Ad rows are bound with the rotating count, so the ad a row shows depends on bind
            // order, not on its position.
            onBindAdViewHolder(vh, count);
        } else {
            // Content rows go to the wrapped adapter with ads taken out of the position.
            final int orgPosition = convertAdPosition2OrgPosition(position);
            super.onBindViewHolder(vh, orgPosition);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nativeAdContainer;
        MediaView nativeAdIcon;
        TextView nativeAdTitle;
        MediaView nativeAdMedia;
        TextView nativeAdSocialContext;
        Button nativeAdCallToAction;
        LinearLayout adChoicesContainer;
        TextView nativeAdBody;
        boolean loaded;

        AdViewHolder(View itemView) {
            super(itemView);
            nativeAdContainer = itemView.findViewById(R.id.native_ad_unit);
            nativeAdIcon = itemView.findViewById(R.id.native_ad_icon);
            nativeAdTitle = itemView.findViewById(R.id.native_ad_title);
            nativeAdMedia = itemView.findViewById(R.id.native_ad_media);
            nativeAdSocialContext = itemView.findViewById(R.id.native_ad_sponsored_label);
            nativeAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            loaded = false;
        }

        public Context getContext() {
            return nativeAdContainer.getContext();
        }
    }

    /**
     * Holder for ad rows. rv_lay, lv_ads and ad_container come from the outline layout; the
     * native_ad_* views come from the feed layout placed inside lv_ads.
     */
    private static class LayoutViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nativeAdContainer,rv_lay;
        MediaView nativeAdIcon;
        TextView nativeAdTitle;
        MediaView nativeAdMedia;
        TextView nativeAdSocialContext;
        Button nativeAdCallToAction;
        LinearLayout adChoicesContainer;
        TextView nativeAdBody;
        boolean loaded;

        LinearLayout ad_container;
        NativeAdLayout lv_ads;

        LayoutViewHolder(View itemView) {
            super(itemView);
            ad_container = itemView.findViewById(R.id.ad_container);
            lv_ads = itemView.findViewById(R.id.lv_ads);
            rv_lay = itemView.findViewById(R.id.rv_lay);
            nativeAdContainer = itemView.findViewById(R.id.native_ad_unit);
            nativeAdIcon = itemView.findViewById(R.id.native_ad_icon);
            nativeAdTitle = itemView.findViewById(R.id.native_ad_title);
            nativeAdMedia = itemView.findViewById(R.id.native_ad_media);
            nativeAdSocialContext = itemView.findViewById(R.id.native_ad_sponsored_label);
            nativeAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            loaded = false;
        }

        /**
         * Takes the context from native_ad_unit, so it needs that view to exist in the feed
         * layout.
         */
        public Context getContext() {
            return nativeAdContainer.getContext();
        }
    }


    /**
     * Inflates the outline layout, finds the container, and adds the feed layout inside its
     * NativeAdLayout. The holder is rooted at the container view, not at the inflated root.
     */
    public RecyclerView.ViewHolder onCreateAdViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        view = inflater.inflate(mParam.itemContainerLayoutRes, parent, false);
        ViewGroup adContainer = (ViewGroup)view.findViewById(mParam.itemContainerId);

        NativeAdLayout nativeAdLayout= (NativeAdLayout) adContainer.findViewById(R.id.lv_ads);

        // Inflated against the parent for layout params but not attached, then added to the
        // NativeAdLayout by hand.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_fb_ads_feed, parent, false);
        nativeAdLayout.addView(adView);
        return new LayoutViewHolder(adContainer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FB_NATIVE_ADS) {
            return onCreateAdViewHolder(parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    private void setSpanAds() {
        if(mParam.gridLayoutManager == null) {
            return;
        }
        final GridLayoutManager.SpanSizeLookup originalSpanSizeLookup = mParam.gridLayoutManager.getSpanSizeLookup();
        // Ad rows take the full span count and all others one. This replaces any lookup set on
        // the grid before.
        mParam.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows span every column, e.g. 2 of 2; content rows take a single column.
                if(isAdPosition(position)) {
                    return mParam.gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }



    /**
     * Replaces the whole ad list. count is reset even when ads is null, in which case nothing else
     * changes.
     */
    public synchronized void addNativeAd(@Nullable List<NativeAd> ads) {
        count=0;
        if (ads == null) {
            return;
        }
        nativeAd = ads;
        // The notification goes to the wrapped adapter, not to this wrapper.
        getWrappedAdapter().notifyDataSetChanged();
    }

    /**
     * Appends one ad and restarts the rotation at index 0. A null ad only resets count.
     */
    public synchronized void addNativeAdObj(@Nullable NativeAd ad) {
        count=0;
        if (ad == null) {
            return;
        }
        nativeAd.add(ad);
        getWrappedAdapter().notifyDataSetChanged();
    }
    /**
     * Settings filled by the Builder and read by the adapter after construction.
     */
    private static class Param {
        RecyclerView.Adapter adapter;
        int adItemInterval;
        String facebookPlacementId;
        @Nullable
        GridLayoutManager gridLayoutManager;
        @LayoutRes int itemContainerLayoutRes;
        @IdRes int itemContainerId;
        boolean forceReloadAdOnBind;
    }

}
