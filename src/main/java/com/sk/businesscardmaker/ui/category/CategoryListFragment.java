/*
 * Loads template names for one category by trying a list of template files from
 * TemplateUrlProvider one at a time, starting at index 0, through the shared Volley queue. Each
 * request gets a success handler and an error handler that receive this fragment, the file list
 * and the current index. loadTemplate gives up once the index passes the end of the list, showing
 * the empty state and a toast. Pull-to-refresh and the adapter's refresh callback both clear the
 * names and restart from index 0. When the view is destroyed, pending requests with this
 * fragment's tag are cancelled.
 */
package com.sk.businesscardmaker.ui.category;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.g;
import com.zenmetor.networklibrary.MyVolley;
import com.google.gson.Gson;

import dd.TemplateUrlProvider;

import de.TemplateResponseHandler;

import java.util.ArrayList;

import je.TemplateErrorListener;
import je.TemplateRequest;
import je.TemplateListAdapter;

import utils.ToastUtils;


public class CategoryListFragment extends Fragment {

    private static final String ARG_CATEGORY_NAME = "category_name";
    private static final String ARG_PACKAGE_NAME = "package_name";
    public String categoryName;
    public RecyclerView templatesList;
    public ProgressBar progressBar;
    public View emptyView;
    public TemplateListAdapter adapter;
    /**
     * The same list object is handed to the adapter, so clearing it and then calling
     * notifyDataSetChanged keeps the grid in step.
     */
    public final ArrayList<String> templateNames = new ArrayList<>();
    public Gson gson;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyTitleView;

    /**
     * The values are stored in the arguments bundle, so they survive when the fragment is
     * recreated.
     */
    public static CategoryListFragment newInstance(String categoryName, String packageName) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_NAME, categoryName);
        args.putString(ARG_PACKAGE_NAME, packageName);
        fragment.setArguments(args);
        return fragment;
    }

    public String packageName;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults apply only when a key is absent. With no arguments bundle at all, both
            // fields stay null.
            categoryName = getArguments().getString(ARG_CATEGORY_NAME, "Templates");
            packageName = getArguments().getString(ARG_PACKAGE_NAME, "16:9");
        }
        gson = new Gson();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels queued or running requests tagged "CategoryListFragment", so their responses do
        // not reach views that no longer exist.
        MyVolley.getInstance(requireContext()).getRequestQueue().cancelAll("CategoryListFragment");
    }

    /**
     * Toggles between the list and the empty view. The category-specific title is only written
     * when the empty view is shown.
     */
    public final void showEmptyState(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        templatesList.setVisibility(show ? View.GONE : View.VISIBLE);

        // Show category-specific title
        if (show) {
            emptyTitleView.setText("No " + categoryName + " templates found");
        }
    }



    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize views
        templatesList = view.findViewById(R.id.recycler_templates);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyTitleView = view.findViewById(R.id.txt_empty_title);

        // Setup swipe refresh
        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark
        );
        // Empties the grid first, then restarts the chain at index 0 with a freshly fetched file
        // list.
        swipeRefresh.setOnRefreshListener(() -> {
            templateNames.clear();
            adapter.notifyDataSetChanged();
            loadTemplate(0, TemplateUrlProvider.getTemplateFiles(packageName));
        });

        // Setup RecyclerView with Grid Layout
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        templatesList.setLayoutManager(gridLayoutManager);
        adapter = new TemplateListAdapter(getContext(), templateNames, new TemplateListAdapter.RefreshListener() {
            @Override
            public void onRefreshNeeded() {
                templateNames.clear();
                adapter.notifyDataSetChanged();
                loadTemplate(0, TemplateUrlProvider.getTemplateFiles(packageName));
            }
        });
        templatesList.setAdapter(adapter);

        // Show loading and load templates from JSON
        showLoading(true);
        // The adapter was created just above with this list. Clearing it before the first load
        // starts the grid from nothing.
        templateNames.clear();
        ArrayList<String> categorisedTemplates = TemplateUrlProvider.getTemplateFiles(packageName);

        loadTemplate(0, categorisedTemplates);
    }

    /**
     * Tries the file at index and hands the index to both handlers, so the chain can carry on from
     * there. Reaching index == size means every file was tried: with three files, index 3 ends in
     * the empty state and a toast, and an empty list fails at once.
     */
    public final void loadTemplate(int index, ArrayList<String> categorisedTemplates) {
        if (index >= categorisedTemplates.size()) {
            showLoading(false);
            showEmptyState(true);
            ToastUtils.show(getContext(), Toast.LENGTH_SHORT, "Failed to load templates");
            return;
        }

        String fileName = categorisedTemplates.get(index);

        // The base URL is the same for every file. The file name goes to the request separately,
        // as its last argument.
        String url = g.templatesBase();

        TemplateRequest request = new TemplateRequest(

                url,

                // Success
                new TemplateResponseHandler(
                        this,
                        categorisedTemplates,
                        index
                ),

                // Error
                new TemplateErrorListener(
                        this,
                        fileName,
                        categorisedTemplates,
                        index
                ),

                fileName
        );

        // requireContext throws if the fragment is no longer attached.
        MyVolley.getInstance(requireContext())
                .getRequestQueue()
                .add(request);
    }

    /**
     * While loading, the list is hidden and the progress bar is shown, and the reverse when
     * loading ends.
     */
    public final void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        templatesList.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
