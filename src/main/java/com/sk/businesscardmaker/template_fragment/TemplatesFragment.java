/*
 * Shows a paged list of templates, filtered by category, with a shimmer placeholder, an error
 * panel and a row of chips for picking the category. onViewCreated binds the views and wires the
 * chips, swipe refresh and retry controls, then calls showLoading and loadTemplates. Each
 * loadTemplates call maps the selected chip's string resource id to a category key and stores that
 * key in the activity-scoped view model. It then subscribes to a fresh Pager flowable whose pages
 * go into the adapter. The pendingReload flag makes the first page of each new subscription swap
 * the placeholder for the list.
 */
package com.sk.businesscardmaker.template_fragment;

import com.sk.businesscardmaker.R;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LoadState;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import je.TemplateAdapter;
import templates.TemplatesViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import je.LoadStateFooterAdapter;


public class TemplatesFragment extends Fragment {

    public RecyclerView recycler;
    public TemplateAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    public View shimmerLayout;
    public TemplatesViewModel viewModel;
    public View emptyView;

    public View errorView;
    public TextView errorMessage;

    public LoadStateFooterAdapter footerAdapter;
    public TextView chipAll, chipPoster, chipLogo, chipThumbnail, chipSocial;

    /**
     * Holds every paging subscription made while the view exists; onDestroyView clears it so no
     * page reaches a released view.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest subscription only; loadTemplates disposes it before starting another, so two
     * pagers never feed the adapter at once.
     */
    public Disposable disposable;

    /**
     * A string resource id of the selected chip, not a category key; loadTemplates turns it into
     * the key.
     */
    public int selectedFilter = R.string.filter_all;

    /**
     * Set before each new subscription; the first page received clears it and switches from
     * shimmer to list, while later pages only update data.
     */
    public boolean pendingReload = true;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_templates_paging, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recycler = view.findViewById(R.id.recycler_main);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        errorMessage = view.findViewById(R.id.txt_error_message);


        chipAll = view.findViewById(R.id.chip_all);
        chipPoster = view.findViewById(R.id.chip_poster);
        chipLogo = view.findViewById(R.id.chip_logo);
        chipThumbnail = view.findViewById(R.id.chip_thumbnail);
        chipSocial = view.findViewById(R.id.chip_social);

        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark
        );

        // A swipe refreshes the current pager's data through the adapter instead of building a new
        // pager.
        swipeRefresh.setOnRefreshListener(this::reload);
        View btnRetry = view.findViewById(R.id.btn_retry);
        if (btnRetry != null) {
            // The error panel's retry builds a new pager for the current filter, since a failed
            // flowable has already ended.
            btnRetry.setOnClickListener(v -> loadTemplates(selectedFilter));
        }

        // Scoped to the activity, so the category and reload state are shared with anything else
        // using that activity's provider.
        viewModel = new ViewModelProvider(requireActivity()).get(TemplatesViewModel.class);

        adapter = new TemplateAdapter(
                requireContext()
        );
        adapter.retryListener = this::reload;

        // The footer retry asks the view model to reload and then subscribes a new pager, unlike
        // the swipe path.
        footerAdapter = new LoadStateFooterAdapter(this::retryLoad);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recycler.setLayoutManager(layoutManager);

        recycler.setHasFixedSize(false);
        recycler.setItemViewCacheSize(20);
        recycler.setItemAnimator(null);


        // The recycler gets the wrapping ConcatAdapter, not the template adapter alone, so the
        // footer can show append loading and errors below the last row.
        ConcatAdapter concatAdapter = adapter.withLoadStateFooter(footerAdapter);
        recycler.setAdapter(concatAdapter);

        // The spinner follows only the refresh state, for example Loading turns it on and
        // NotLoading or Error turns it off; append state is left to the footer.
        adapter.addLoadStateListener(loadStates -> {
            if (loadStates == null) return null;
            boolean isRefreshing = loadStates.getRefresh() instanceof LoadState.Loading;
            swipeRefresh.setRefreshing(isRefreshing);
            return null;
        });

        chipAll.setOnClickListener(v -> onFilterSelected(R.string.filter_all));
        chipPoster.setOnClickListener(v -> onFilterSelected(R.string.cat_box_poster_title));
        chipLogo.setOnClickListener(v -> onFilterSelected(R.string.cat_box_logo_title));
        chipThumbnail.setOnClickListener(v -> onFilterSelected(R.string.cat_box_thumbnail_title));
        chipSocial.setOnClickListener(v -> onFilterSelected(R.string.cat_box_social_title));

        updateChips(selectedFilter);

        // Only true shows the shimmer; false does nothing, because the list returns when a new
        // subscription's first page arrives.
        viewModel.reloading.observe(getViewLifecycleOwner(), isReloading -> {
            if (isReloading) {
                showLoading();
            }
        });

        viewModel.networkError.observe(getViewLifecycleOwner(), error -> {
            if (error) {
                showError(getString(R.string.network_error));
            }
        });

        // The shimmer stays up until the first page triggers showContent, or until an error
        // replaces it.
        showLoading();
        loadTemplates(selectedFilter);
    }

    /**
     * Refreshes the existing PagingSource and leaves pendingReload alone, so the list stays
     * visible and only the swipe spinner shows progress.
     */
    private void reload() {
        adapter.refresh();
    }

    private void retryLoad() {
        viewModel.reload();
        loadTemplates(selectedFilter);
    }


    /**
     * Tapping the chip that is already selected returns at once, for example a second tap on Logo,
     * so no duplicate pager is built.
     */
    public final void onFilterSelected(int filterTitle) {
        if (filterTitle == selectedFilter) return;

        selectedFilter = filterTitle;
        updateChips(filterTitle);

        pendingReload = true;

        showLoading();

        loadTemplates(filterTitle);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the running subscription with a new pager for the given chip id, and must run on
     * the main thread because it sets LiveData and touches views.
     */
    public final void loadTemplates(int filterTitle) {

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // A retry after an error also brings the list back with the new pager's first data.
        pendingReload = true;

        String category;

        // For example cat_box_logo_title gives "logo"; filter_all or any id not listed here falls
        // through to "all".
        if (filterTitle == R.string.cat_box_poster_title) {
            category = "poster";
        } else if (filterTitle == R.string.cat_box_logo_title) {
            category = "logo";
        } else if (filterTitle == R.string.cat_box_thumbnail_title) {
            category = "thumbnail";
        } else if (filterTitle == R.string.cat_box_social_title) {
            category = "social";
        } else {
            category = "all";
        }

        MutableLiveData<String> categoryLiveData = viewModel.category;
        // Set only when the key changes, because setValue notifies observers even when the value
        // is the same.
        if (!category.equals(categoryLiveData.getValue())) {
            categoryLiveData.setValue(category);
        }

        // The pager loads pages of 10, prefetches when 3 items from the end, has no placeholders
        // and loads 15 items first. Its factory builds a new PagingSource for the captured
        // category whenever one is needed, such as after adapter.refresh. Results are moved to the
        // main thread because they touch views and the adapter.
        disposable = PagingRx.getFlowable(new Pager<>(new PagingConfig(10, 3, false, 15),
                        () -> viewModel.createPagingSource(category)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pagingData -> {
                            if (pendingReload) {
                                pendingReload = false;
                                showContent();
                            }
                            // submitData is tied to the view's lifecycle, not the fragment's.
                            adapter.submitData(getViewLifecycleOwner().getLifecycle(), pagingData);
                        },
                        throwable -> {
                            // An error ends this subscription and shows the error panel; a null
                            // message keeps whatever text the panel already had.
                            Log.e("PAGING", "Error", throwable);
                            showError(throwable.getMessage());
                        }
                );

        disposables.add(disposable);
    }

    /**
     * Hides the whole list container, not just the list; the null checks cover calls after
     * onDestroyView has cleared these fields.
     */
    public final void showLoading() {
        if (shimmerLayout != null) {
            shimmerLayout.setVisibility(View.VISIBLE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Also stops the swipe spinner, so a refresh that ends on a new subscription does not leave it
     * spinning.
     */
    public final void showContent() {
        if (shimmerLayout != null) {
            shimmerLayout.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public final void showError(String msg) {
        if (shimmerLayout != null) {
            shimmerLayout.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);

            if (errorMessage != null && msg != null) {
                errorMessage.setText(msg);
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void selectChip(@Nullable TextView chip) {
        if (chip == null) return;

        chip.setBackgroundResource(R.drawable.bg_chip_selected);
        chip.setTextColor(requireContext().getColor(R.color.white));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void unselectChip(@Nullable TextView chip) {
        if (chip == null) return;

        chip.setBackgroundResource(R.drawable.bg_chip_unselected);
        chip.setTextColor(requireContext().getColor(R.color.color_app_font_secondary));
    }

    /**
     * Resets all five chips and then styles the one matching the id; an id that matches none
     * leaves every chip unselected.
     */
    public final void updateChips(int selected) {

        unselectChip(chipAll);
        unselectChip(chipPoster);
        unselectChip(chipLogo);
        unselectChip(chipThumbnail);
        unselectChip(chipSocial);

        if (selected == R.string.filter_all) {
            selectChip(chipAll);
        } else if (selected == R.string.cat_box_poster_title) {
            selectChip(chipPoster);
        } else if (selected == R.string.cat_box_logo_title) {
            selectChip(chipLogo);
        } else if (selected == R.string.cat_box_thumbnail_title) {
            selectChip(chipThumbnail);
        } else if (selected == R.string.cat_box_social_title) {
            selectChip(chipSocial);
        }
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (recycler != null) {
            recycler.setAdapter(null);
        }

        // clear disposes the subscriptions but keeps the composite usable, so a recreated view can
        // add new ones.
        disposables.clear();

        recycler = null;
        swipeRefresh = null;
        shimmerLayout = null;
        emptyView = null;
        errorView = null;
    }

}
