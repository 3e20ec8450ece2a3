/*
 * Puts a fixed promotional card into a given container and sends every tap on it to a Play Store
 * listing. loadNativeAd stores the activity, can resize the container to maxHeight dp, and
 * inflates the card layout. It fills the card from an AdModel built from constant strings and puts
 * one shared click action on the card's views. sendTo uses the stored activity, so it only works
 * after loadNativeAd has run.
 */
package com.sk.businesscardmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.pojoClass.AdModel;

public class CustomeNativeAdsHelper {



    public CustomeNativeAdsHelper() {
    }

    /**
     * Height in dp given to the container when set_margin is true; 250 unless the two-argument
     * constructor sets it.
     */
    private int maxHeight=250;
    private int minHeight=1;
    private LinearLayout adView;
    private NativeAd nativeAd;
    /**
     * Set by loadNativeAd and read by sendTo to start the view intent; it stays null until
     * loadNativeAd is first called.
     */
    Activity activity;
    public CustomeNativeAdsHelper(int maxHeight, int minHeight) {
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
    }

    /**
     * Load New Native Ads
     */
    public void loadNativeAd(final Activity act, FrameLayout native_ad_container, boolean set_margin)
    {
        activity = act;
        // With a null container the call only stores the activity and shows nothing.
        if (native_ad_container != null) {
            if (set_margin) {
                // Width fills the parent and height is maxHeight turned into pixels, e.g. 250 dp
                // at density 2.0 gives 500 px.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(act, maxHeight));
                native_ad_container.setLayoutParams(layoutParams);
            }

            // The layout is inflated with the container as parent but not attached, then added
            // explicitly. Each call adds one more card without removing earlier ones.
            final LinearLayout adview = (LinearLayout) act.getLayoutInflater().inflate(R.layout.native_custome_feed, native_ad_container, false);
            native_ad_container.addView(adview);

            final AdModel adModel = new AdModel();
            adModel.setAdvertiserName("Logo Maker,Graphic Design");
            adModel.setSponsoredTranslation("Logo Maker");
            adModel.setAdBodyText("Logo Maker is a fully loaded Logo Designer App to create Professional, Unique and Impressive logos on your phone.");
            // The call-to-action field holds a package id, not a link; sendTo builds the store URL
            // from it.
            adModel.setAdCallToAction("com.sk.logomaker");

            ImageView adIconView = adview.findViewById(R.id.adIconView);
            TextView adTitle = adview.findViewById(R.id.tvAdTitle);
            ImageView adMediaView = adview.findViewById(R.id.adMediaView);
            TextView adSocialContext = adview.findViewById(R.id.tvSocialContext);
            TextView adBody = adview.findViewById(R.id.tvDescription);
            TextView sponsoredLabel = adview.findViewById(R.id.lblSponsored);
            Button adCallToAction = adview.findViewById(R.id.btnCTA);

            adTitle.setText(adModel.getAdvertiserName());
            adSocialContext.setText(adModel.getSponsoredTranslation());
            adBody.setText(adModel.getAdBodyText());
            adCallToAction.setText("Install Now");
            // Title, button, container, media and icon all get the same handler, so a tap anywhere
            // on the card opens the same listing.
            adTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTo(adModel.getAdCallToAction());
                    return;

                }
            });
            adCallToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTo(adModel.getAdCallToAction());
                    return;

                }
            });
            native_ad_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTo(adModel.getAdCallToAction());
                    return;

                }
            });
            adMediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTo(adModel.getAdCallToAction());
                    return;

                }
            });
            adIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTo(adModel.getAdCallToAction());
                    return;

                }
            });
        }
    }

    /**
     * Open the Play Store page of the given package
     */
    private void sendTo(String ad_url)
    {
        // The package id is appended to the store details URL as its id query parameter.
        String url="https://play.google.com/store/apps/details?id="+ad_url;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Depends on the activity saved by loadNativeAd; before that call this field is null.
        this.activity.startActivity(i);
    }

    /**
     * Convert dp to pixel
     */
    public int dpToPx(Context context, int dpValue) {
        Resources r = context.getResources();
        // Uses the system display density, not the context's resources. The int cast drops
        // fractions, e.g. 25 dp at density 2.625 is 65.625, giving 65 px.
        int i = (int) (dpValue * Resources.getSystem().getDisplayMetrics().density);
        return i;


    }
}
