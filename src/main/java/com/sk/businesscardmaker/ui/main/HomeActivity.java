/*
 * A home screen that swaps four lazily created fragments (explore, create, search, projects) in
 * one container by hiding and showing them, with a toolbar title and search button kept in step.
 * navigateTo drives each switch: it records currentNavItem, syncs the bottom bar through
 * selectNavItem, clears the back stack, and calls showFragment. currentNavItem is saved in
 * onSaveInstanceState, and onCreate restores it along with the fragments, which it finds again by
 * tag. A first-run walkthrough is scheduled through posted WalkthroughRunnable tasks.
 * triggerWalkthrough and scheduleWalkthrough retry with delays until the screen is laid out and
 * free of overlays.
 */
package com.sk.businesscardmaker.ui.main;

import com.sk.businesscardmaker.R;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.BackPressCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.home_fragment.HomeFragment;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;
import com.sk.businesscardmaker.ui.create.CreateFragment;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;
import com.sk.businesscardmaker.ui.projects.ProjectsFragment;
import com.sk.businesscardmaker.utils.WalkthroughOverlay;

import requests.RequestTicket;

import java.util.ArrayList;

import common.TextElement;

import home.BottomNavListener;
import home.NavClickListener;
import home.WalkthroughRunnable;

import utils.ToastUtils;
import helpers.WalkthroughController;
import helpers.WalkthroughStep;
import helpers.WalkthroughSuccessListener;


public class HomeActivity extends BaseEdgeToEdgeActivity {

    /**
     * Bundle key under which currentNavItem survives activity recreation.
     */
    private static final String KEY_NAV_ITEM = "current_nav_item";

    /**
     * Created in onCreate, resumed in onResume, and released and cleared in onDestroy.
     */
    public RequestTicket walkthroughHelper;

    public WalkthroughController walkthroughController;

    // Walkthrough
    public boolean walkthroughDone = false;
    /**
     * Counts walkthrough retries made while no paywall is shown; scheduleWalkthrough stops at 12.
     */
    public int walkthroughAttempts = 0;

    // Current fragment
    public Fragment currentFragment;
    /**
     * True only during the bar's setSelectedItemId call in selectNavItem, so any selection
     * callback run within that call sees it set.
     */
    public boolean ignoreNavSelection = false;
    /**
     * Starts at home, is written by navigateTo, and is saved and restored across recreation.
     */
    public int currentNavItem = R.id.nav_home;

    public TextView titleText;
    public ImageView settingsButton, searchButton, premiumButton;
    public BottomNavigationView bottomBar;
    public FrameLayout overlayContainer;

    // Fragments, created on first use
    public HomeFragment homeFragment;
    public Fragment createFragment;
    public HomeSearchFragment searchFragment;
    public Fragment projectsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        applyWindowInsets(R.id.rootView);

        walkthroughHelper = new RequestTicket(this);

        // Toolbar & header views
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleText = findViewById(R.id.txt_title);
        settingsButton = findViewById(R.id.btnSetting);
        searchButton = findViewById(R.id.img_search);
        premiumButton = findViewById(R.id.img_premium);

        // Default title until first nav click
        titleText.setText(getString(R.string.nav_title_explore));

        settingsButton.setOnClickListener(new NavClickListener(this, 0));
        searchButton.setOnClickListener(new NavClickListener(this, 1));
        premiumButton.setOnClickListener(new NavClickListener(this, 2));

        // Registered with this activity as lifecycle owner, so the dispatcher removes the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 4));

        // Query app update info
        WalkthroughController controller = new WalkthroughController(this);
        walkthroughController = controller;
        // Any Throwable from the update query is swallowed so that onCreate always goes on to set
        // up the rest of the screen.
        try {
            controller.appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(new WalkthroughSuccessListener(controller, 1))
                    .addOnFailureListener(new TextElement(20));
        } catch (Throwable ignored) {
        }

        // POST_NOTIFICATIONS is a runtime permission from API 33 onward; 0 is PERMISSION_GRANTED,
        // so the request is made only when it is not yet granted.
        if (Build.VERSION.SDK_INT >= 33
                && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4711);
        }

        findViewById(R.id.rootView).postDelayed(new WalkthroughRunnable(this, 1), 300L);

        // A null bundle means a fresh start; otherwise the activity is being recreated and the
        // fragments already exist in the fragment manager.
        if (savedInstanceState == null) {
            titleText.setText(getString(R.string.nav_title_explore));
            bottomBar = findViewById(R.id.bottom_bar);
            if (bottomBar != null) {
                bottomBar.setOnItemSelectedListener(new BottomNavListener(this));
            }
            selectNavItem(R.id.nav_home);

            findViewById(R.id.rootView).post(new WalkthroughRunnable(this, 2));

        } else {
            // Restore the fragment references if still there
            FragmentManager fm = getSupportFragmentManager();
            // The fragment manager re-adds fragments under the tags showFragment gave them, so
            // each lookup returns the existing instance or null.
            homeFragment = (HomeFragment) fm.findFragmentByTag("fragment_home");
            createFragment = fm.findFragmentByTag("fragment_create");
            searchFragment = (HomeSearchFragment) fm.findFragmentByTag("fragment_search");
            projectsFragment = fm.findFragmentByTag("fragment_projects");
            fm.findFragmentByTag("fragment_settings");
            fm.findFragmentByTag("fragment_collage_size");

            // If one of those was on screen, restore as currentFragment
            Fragment visible = null;
            // If more than one fragment in the container is not hidden, the last one in the list
            // becomes currentFragment.
            for (Fragment f : fm.getFragments()) {
                if (f.getId() == R.id.fragment_container && !f.isHidden()) visible = f;
            }
            if (visible != null) currentFragment = visible;

            // Rehook the listener after rotation
            currentNavItem = savedInstanceState.getInt(KEY_NAV_ITEM, R.id.nav_home);
            bottomBar = findViewById(R.id.bottom_bar);
            if (bottomBar != null) {
                bottomBar.setOnItemSelectedListener(new BottomNavListener(this));
            }

            // Restore title and visibility
            selectNavItem(currentNavItem);
            updateTitle(currentNavItem);
            setSearchButtonVisible(!(currentFragment instanceof HomeSearchFragment));

            findViewById(R.id.rootView).postDelayed(new WalkthroughRunnable(this, 3), 1500L);
        }
    }

    @Override
    public final void onDestroy() {
        // Released before the references are dropped, so its resources are freed while the
        // activity still holds it.
        if (walkthroughHelper != null) {
            walkthroughHelper.release();
            walkthroughHelper = null;
        }

        homeFragment = null;
        createFragment = null;
        searchFragment = null;
        projectsFragment = null;
        currentFragment = null;
        overlayContainer = null;
        titleText = null;
        settingsButton = null;
        searchButton = null;
        premiumButton = null;
        bottomBar = null;
        super.onDestroy();
    }


    public final void addTutorialStep(ArrayList<WalkthroughStep> steps, int id, int titleRes, int descRes) {
        View view = findViewById(id);
        // A step is added only for a view that exists, is shown, and has been laid out with a
        // non-zero size, so the walkthrough never points at an invisible target.
        if (view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0)
            steps.add(new WalkthroughStep(id, getString(titleRes), getString(descRes)));
    }


    @Override
    public final void onResume() {
        super.onResume();

        WalkthroughController controller = walkthroughController;
        if (controller != null) {
            try {
                // Unlike onCreate, this query uses listener variant 0 and attaches no failure
                // listener.
                controller.appUpdateManager.getAppUpdateInfo()
                        .addOnSuccessListener(new WalkthroughSuccessListener(controller, 0));
            } catch (Throwable ignored) {
            }
        }
        try { if (walkthroughHelper != null) walkthroughHelper.resume(); } catch (Throwable ignored) {}

        View root = findViewById(R.id.rootView);
        if (root != null) root.post(new WalkthroughRunnable(this, 0));
    }

    public final void scheduleWalkthrough(boolean isPaywallVisible) {
        // Retries are capped unless a paywall is showing
        if (walkthroughDone) return;
        // Without a paywall, up to 12 retries run 260 ms apart, about 3.1 s in all. With a
        // paywall, retries run every 600 ms, are not counted, and continue until walkthroughDone
        // is set.
        long delay = isPaywallVisible ? 600L : 260L;
        if (!isPaywallVisible) {
            if (walkthroughAttempts >= 12) return;
            walkthroughAttempts++;
        }
        View root = findViewById(R.id.rootView);
        if (root != null) root.postDelayed(new WalkthroughRunnable(this, 0), delay);
    }

    // Exposed for fragments
    public final void selectNavItem(@IdRes int itemId) {
        // Nothing happens when the bar already shows the item, so callers can call this repeatedly
        // without re-triggering selection.
        if (bottomBar != null && bottomBar.getSelectedItemId() != itemId) {
            ignoreNavSelection = true;
            bottomBar.setSelectedItemId(itemId);
            ignoreNavSelection = false;
        }
    }

    public final void setSearchButtonVisible(boolean show) {
        if (searchButton != null) {
            searchButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the given fragment in the container, hiding the current one. */
    public final void showFragment(Fragment fragment, String tag, String title) {
        // Skips work on an activity that is closing, where a fragment transaction is of no use.
        if (isFinishing() || isDestroyed()) return;

        // Update title before the fragment transaction
        titleText.setText(title);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Lets the fragment manager merge and reorder the hide and show operations in this
        // transaction.
        ft.setReorderingAllowed(true);

        // Hide current visible fragment (if different)
        if (currentFragment != null && currentFragment != fragment) {
            ft.hide(currentFragment);
        }

        // Add or show the target fragment
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            // A fragment is added only once, under its tag; later visits just show it, so its
            // state is kept.
            ft.add(R.id.fragment_container, fragment, tag);
        }

        // Unlike commit, this does not throw after onSaveInstanceState; the change may then be
        // lost on restore, while currentNavItem is saved separately.
        ft.commitAllowingStateLoss();

        // Track visible fragment
        currentFragment = fragment;

        // Hide the search button while the search fragment is shown
        setSearchButtonVisible(!(fragment instanceof HomeSearchFragment));
    }

    /** Sets the toolbar title for the given navigation item. */
    public final void updateTitle(@IdRes int itemId) {
        // titleText is null after onDestroy, so late calls do nothing; an unknown id leaves the
        // title unchanged.
        if (titleText == null) return;

        if (itemId == R.id.nav_home) {
            titleText.setText(getString(R.string.nav_title_explore));
        } else if (itemId == R.id.nav_create) {
            titleText.setText(getString(R.string.nav_title_create));
        } else if (itemId == R.id.home_search) {
            titleText.setText(getString(R.string.nav_title_search));
        } else if (itemId == R.id.nav_projects) {
            titleText.setText(getString(R.string.nav_title_projects));
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NAV_ITEM, currentNavItem);
    }

    public final void clearBackStack() {
        // Pop every back stack entry
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops all entries, leaving only the hidden
            // and shown top-level fragments.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public final void navigateTo(int itemId) {
        // Avoid redundant work
        if (currentNavItem == itemId && currentFragment != null) return;

        // Recorded before selectNavItem so the saved state matches even if the bar's listener runs
        // during the sync.
        currentNavItem = itemId;

        // Keep bottom bar in sync
        selectNavItem(itemId);

        if (itemId == R.id.nav_home) {
            clearBackStack();
            if (homeFragment == null) homeFragment = HomeFragment.newInstance();
            showFragment(homeFragment, "fragment_home", getString(R.string.nav_title_explore));
            setSearchButtonVisible(true);

        } else if (itemId == R.id.nav_create) {
            clearBackStack();
            if (createFragment == null) createFragment = new CreateFragment();
            showFragment(createFragment, "fragment_create", getString(R.string.nav_title_create));
            setSearchButtonVisible(true);

        } else if (itemId == R.id.home_search) {
            clearBackStack();
            if (searchFragment == null) searchFragment = new HomeSearchFragment();
            showFragment(searchFragment, "fragment_search", getString(R.string.nav_title_search));
            setSearchButtonVisible(false);

        } else if (itemId == R.id.nav_projects) {
            clearBackStack();
            if (projectsFragment == null) projectsFragment = new ProjectsFragment();
            showFragment(projectsFragment, "fragment_projects", getString(R.string.nav_title_projects));
            setSearchButtonVisible(true);

        }
    }

    public final void openTemplatePreview(PosterThumbFull template, int position) {
        // No activity is started from one that is finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;
        Intent intent = new Intent(this, TemplatePreviewActivity.class);
        intent.putExtra("template", template);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public static void triggerWalkthrough(HomeActivity activity) {
        activity.isFinishing();
        activity.isDestroyed();
        ToastUtils.show(activity, 0, "WT trigger fired (started=" + activity.walkthroughDone + ")");
        // The in-memory flag is checked first, so the preference is never read once the
        // walkthrough has been marked done.
        if (activity.walkthroughDone || activity.isFinishing() || activity.isDestroyed()) return;

        // Check the persisted flag
        boolean walkthroughDone = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext().getApplicationContext())
                .getBoolean("walkthrough_home_done", false);

        // The force_walkthrough intent extra overrides the persisted done flag.
        boolean force = activity.getIntent() != null
                && activity.getIntent().getBooleanExtra("force_walkthrough", false);

        if (walkthroughDone && !force) {
            ToastUtils.show(activity, 1,
                    "WT skipped: already done. Use force_walkthrough extra.");
            activity.walkthroughDone = true; // also remember it in memory
            return;
        }

        // Another overlay is active, so this tries again later through a counted, non-paywall
        // retry.
        if (WalkthroughOverlay.activeOverlay != null
                && WalkthroughOverlay.activeOverlay.active) {
            activity.scheduleWalkthrough(false);
            return;
        }

        // The paywall sheet is found by its tag; retries then use the longer, uncounted paywall
        // delay.
        if (activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet") != null) {
            activity.scheduleWalkthrough(true);
            return;
        }

        View root = activity.findViewById(R.id.rootView);
        // A root of zero size has not been laid out yet, so the walkthrough steps could not be
        // measured.
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            activity.scheduleWalkthrough(false);
            return;
        }

        // Start once the root view has been laid out
        root.post(new WalkthroughRunnable(activity, 5));
    }
}
