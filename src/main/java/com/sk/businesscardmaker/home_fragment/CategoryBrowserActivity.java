/*
 * onCreate reads the title and package extras and finishes at once when package is missing.
 * Otherwise it wires the toolbar, switches to shimmer placeholders, and asks CategoryRepository
 * for that pack's categories with an ActionRunnable callback. showEmptyState is the static
 * counterpart that ends the loading state: it stops both shimmers and reveals the tab strip while
 * the pager stays hidden. The RequestTicket created in onCreate is resumed in every onResume and
 * cancelled in onDestroy.
 */
package com.sk.businesscardmaker.home_fragment;

import com.sk.businesscardmaker.R;

import actions.ClickListenerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import navigation.BackPressCallback;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import requests.RequestTicket;


import catalog.CategoryRepository;

import widget.ActionRunnable;

/**
 * Browser for an externally-exported poster pack. Fed a {@code title} + {@code package}
 * through the launching intent; fetches the pack's categories at runtime.
 */
public class CategoryBrowserActivity extends BaseEdgeToEdgeActivity {

    public static final int initialIndex = 0;

    public String packageName;
    public String title;

    public Toolbar toolbar;
    public ImageView proImage;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public ProgressBar progressBar;
    public View contentShimmerOverlay;
    public ShimmerFrameLayout shimmerContainer;
    public View tabShimmerOverlay;
    public ShimmerFrameLayout shimmerTabContainer;
    public RequestTicket presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_browser);
        applyWindowInsets(R.id.main);

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 5));

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        packageName = intent.getStringExtra("package");

        // Without a package there is nothing to fetch, so the activity closes before any view
        // lookup; the view fields and presenter stay null, which the null checks in onDestroy and
        // onResume tolerate.
        if (packageName == null) {
            finish();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        proImage = findViewById(R.id.img_pro);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progress_bar);
        contentShimmerOverlay = findViewById(R.id.content_shimmer_overlay);
        shimmerContainer = findViewById(R.id.shimmer_container);
        tabShimmerOverlay = findViewById(R.id.tab_shimmer_overlay);
        shimmerTabContainer = findViewById(R.id.shimmer_tab_container);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // A missing title extra falls back to the fixed label Templates.
            getSupportActionBar().setTitle(title != null ? title : "Templates");
        }

        proImage.setOnClickListener(new ClickListenerAdapter(this, 20));

        // Created before the fetch starts, so onResume and onDestroy find a ticket to resume or
        // cancel.
        presenter = new RequestTicket(this);

        // Intermediate state: hide the tab strip and show skeleton placeholders until categories arrive.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the pager and tabs in the layout, so their space stays
        // reserved while they are hidden.
        if (viewPager != null) viewPager.setVisibility(View.INVISIBLE);
        if (tabLayout != null) tabLayout.setVisibility(View.INVISIBLE);
        if (contentShimmerOverlay != null) contentShimmerOverlay.setVisibility(View.VISIBLE);
        if (shimmerContainer != null) shimmerContainer.startShimmer();
        if (tabShimmerOverlay != null) tabShimmerOverlay.setVisibility(View.VISIBLE);
        if (shimmerTabContainer != null) shimmerTabContainer.startShimmer();

        // The pack name is the only key given to the repository; the result goes to an
        // ActionRunnable that holds this activity.
        new CategoryRepository(this).fetchCategories(packageName,
                new ActionRunnable(this, 25));
    }

    /**
     * Static and taking the activity explicitly, so code outside the class can end the loading
     * state. The tab strip becomes visible but the pager stays INVISIBLE. Every view is
     * null-checked, so on an activity that finished before its lookups the call does nothing.
     */
    public static void showEmptyState(CategoryBrowserActivity activity) {
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
        if (activity.viewPager != null) activity.viewPager.setVisibility(View.INVISIBLE);
        if (activity.tabLayout != null) activity.tabLayout.setVisibility(View.VISIBLE);
        if (activity.shimmerContainer != null) activity.shimmerContainer.stopShimmer();
        if (activity.contentShimmerOverlay != null) activity.contentShimmerOverlay.setVisibility(View.GONE);
        if (activity.shimmerTabContainer != null) activity.shimmerTabContainer.stopShimmer();
        if (activity.tabShimmerOverlay != null) activity.tabShimmerOverlay.setVisibility(View.GONE);
    }

    /**
     * Stops both shimmer animations and cancels the ticket; presenter is null only when onCreate
     * returned early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shimmerContainer != null) shimmerContainer.stopShimmer();
        if (shimmerTabContainer != null) shimmerTabContainer.stopShimmer();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through the back dispatcher, so it goes through the
        // same BackPressCallback registered in onCreate.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any Throwable from resume is swallowed, so a failing ticket cannot crash the screen when
        // it returns to the foreground.
        try {
            if (presenter != null) {
                presenter.resume();
            }
        } catch (Throwable t) {
            // Errors while resuming are ignored
        }
    }
}
