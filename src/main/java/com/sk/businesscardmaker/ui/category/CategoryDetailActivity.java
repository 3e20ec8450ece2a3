/*
 * Shows one category's templates as a paged two-column grid, using the category name, package name
 * and id from the launching intent, with fallbacks when they are missing. onCreate finds the
 * views, then sets up the toolbar, then the list. Pages come from a TemplateDataSource stream that
 * is delivered on the main thread into a paging adapter. A load-state listener drives the progress
 * bar and the swipe spinner, and a failure of the stream itself chooses between the error view and
 * the empty view. onDestroy releases the request ticket, drops the subscription and cancels the
 * repository's calls.
 */
package com.sk.businesscardmaker.ui.category;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.paging.LoadState;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import navigation.BackPressCallback;

import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import requests.RequestTicket;

import ed.TemplateRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import je.TemplateAdapter;
import je.TemplateDataSource;
import je.LoadStateFooterAdapter;

import kotlin.Unit;


public class CategoryDetailActivity extends BaseEdgeToEdgeActivity {

    /**
     * Falls back to "Templates" when the intent has no name; it is shown as the toolbar title and
     * passed to both the repository and the data source.
     */
    public String categoryName;
    /**
     * Stays -1 when the launching intent has no "category_id" extra.
     */
    public int categoryId;
    /**
     * Falls back to "16:9" when the extra is missing.
     */
    public String packageName;
    public Toolbar toolbar;
    public TextView titleView;
    public ImageView backButton;
    public ImageView proButton;
    public RecyclerView templatesList;
    public ProgressBar progressBar;
    public View emptyView;
    public View errorView;
    public TextView errorMessageView;
    public TemplateAdapter adapter;
    public TemplateRepository repository;
    /**
     * Holds the paging subscription so that onDestroy can stop it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public RequestTicket requestTicket;

    // Swipe refresh
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        applyWindowInsets(R.id.main);

        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 3));


        // Get intent data
        categoryName = getIntent().getStringExtra("category_name");
        packageName = getIntent().getStringExtra("package_name");
        categoryId = getIntent().getIntExtra("category_id", -1);
        if (categoryName == null) categoryName = "Templates";
        if (packageName == null) packageName = "16:9";

        // initViews must run first, because setupToolbar and setupRecyclerView both use the view
        // fields it assigns.
        initViews();
        setupToolbar();
        setupRecyclerView();

        requestTicket = new RequestTicket(this); // init ticket manager

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.txt_toolbar_title);
        backButton = findViewById(R.id.img_back);
        proButton = findViewById(R.id.img_pro);
        templatesList = findViewById(R.id.recycler_templates);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);
        errorView = findViewById(R.id.error_view);
        errorMessageView = findViewById(R.id.txt_error_message);

        // Swipe refresh initialization
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark
        );

        // The lambda reads adapter when the gesture fires. The adapter is assigned in
        // setupRecyclerView, which onCreate calls right after this method. The spinner is switched
        // off by the load-state listener once the refresh leaves Loading.
        swipeRefresh.setOnRefreshListener(() -> {
            adapter.refresh();
        });


        // Retry button click handler
        View btnRetry = findViewById(R.id.btn_retry);
        // findViewById returns null when the layout has no view with this id, so the listener is
        // only attached when the button exists.
        if (btnRetry != null) {
            btnRetry.setOnClickListener(v -> {
            });
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        titleView.setText(categoryName);
        backButton.setOnClickListener(v -> finish());

        proButton.setOnClickListener(v -> {
            // TODO: Handle pro button click
        });
    }

    private void setupRecyclerView() {

        // Repository setup
        repository = new TemplateRepository(this, packageName, categoryId, categoryName);


        // Grid layout with 2 columns
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        templatesList.setLayoutManager(layoutManager);
        // Keeps up to 20 off-screen item views ready, so scrolling back does not rebind them.
        templatesList.setItemViewCacheSize(20);

        adapter = new TemplateAdapter(this);

        // Lets the adapter ask for a full reload from the first page.
        adapter.refreshListener = new TemplateAdapter.RefreshListener() {
            @Override
            public void onRefreshNeeded() {
                adapter.refresh(); // pagingAdapter ka method
            }
        };


        // Link with footer adapter
        LoadStateFooterAdapter loadStateFooterAdapter = new LoadStateFooterAdapter(()->adapter.retry());
        templatesList.setAdapter(adapter.withLoadStateFooter(loadStateFooterAdapter));

        // Reacts to the refresh state only, not to append. For example, Loading shows the progress
        // bar, while NotLoading or Error hides it and stops the swipe spinner. The listener
        // returns Unit because it implements a Kotlin function type.
        adapter.addLoadStateListener(loadStates -> {
            LoadState refreshState = loadStates.getRefresh();

            // Progress bar refresh ke liye
            boolean isLoading = refreshState instanceof LoadState.Loading;
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);


            // Swipe refresh stop
            if (!(refreshState instanceof LoadState.Loading)) {
                swipeRefresh.setRefreshing(false);
            }
            return Unit.INSTANCE;
        });


        // Observe pagination data
        progressBar.setVisibility(View.VISIBLE);
        // Emissions are moved to the main thread because both the adapter and the views are
        // touched in the handlers.
        Disposable disposable = new TemplateDataSource(getApplication(), categoryName, packageName, categoryId).pagingFlow
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pagingData -> {
                            // Passing the lifecycle ties the submission to this activity, so the
                            // paging work stops when the activity is destroyed.
                            adapter.submitData(getLifecycle(), pagingData);

                            emptyView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            // Note: We'll hide progress bar after first page loads successfully
                        },
                        error -> {

                            // This branch runs only when the stream itself fails. Failures of
                            // single page loads arrive through the load states instead.
                            progressBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE); progressBar.setVisibility(View.GONE);

                            errorMessageView.setText(error.getMessage());


                            // The last check already covers the other three, since each is a
                            // subclass of IOException. For example, a SocketTimeoutException shows
                            // the error view with its message, while an IllegalStateException
                            // shows the empty view.
                            boolean isInternetError =
                                    error instanceof UnknownHostException ||
                                            error instanceof SocketTimeoutException ||
                                            error instanceof ConnectException ||
                                            error instanceof IOException;

                            if (isInternetError) {
                                // Internet Error
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                            } else {
                                // Backend issue OR blank
                                emptyView.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.GONE);
                            }


                        }
                );

        disposables.add(disposable);

    }

    @Override
    public final void onDestroy() {

        // Releases the ticket before the base class tears down.
        if (requestTicket != null) {
            requestTicket.release();
        }

        super.onDestroy();
        // clear() disposes the subscription, so no later emission reaches views of a destroyed
        // activity, and the container stays reusable.
        disposables.clear();

        if (repository != null) {
            repository.cancelAllApis();
        }
    }
}
