/*
 * Shows the background catalogs passed in the arguments as a grid of cards. A tapped card asks the
 * parent picker to switch to that catalog's page. The fragment registers itself as the grid
 * adapter's listener, so openCatalog is how taps come back. It only acts when nested inside
 * BackgroundOptFragment.
 */
package com.sk.businesscardmaker.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;

import java.util.ArrayList;

import ee.DatabaseHelper;
import images.ImageLoader;
import xd.FrameTextureAction;

/**
 * The background picker's "Collection" page: every catalog as a card; a card opens that
 * catalog's tab.
 */
public class BackgroundCollectionFragment extends Fragment implements FrameTextureAction {
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_collection, container, false);
        recyclerView = view.findViewById(R.id.collectionRecycler);
        ((TextView) view.findViewById(R.id.labelError)).setText(R.string.err_error_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The catalogs arrive serialized under "catalog_list"; missing arguments or a missing key
        // give null.
        ArrayList catalogs = getArguments() != null ? (ArrayList) getArguments().getSerializable("catalog_list") : null;
        // With no catalogs the recycler gets no layout manager or adapter and stays empty.
        if (catalogs == null || catalogs.isEmpty()) {
            return;
        }
        int span = getResources().getInteger(R.dimen.collection_grid_span_count);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), span));
        DatabaseHelper adapter = new DatabaseHelper(requireActivity(),
                new ImageLoader(requireContext(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_poster_branding)), catalogs);
        // Card taps reach openCatalog through this listener.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void openCatalog(int catalogId, int visType, String name) {
        // visType and name are unused; only the catalog ID picks the parent's page, and nothing
        // happens when the parent is another fragment or absent.
        if (getParentFragment() instanceof BackgroundOptFragment) {
            ((BackgroundOptFragment) getParentFragment()).selectPageByCatalogId(catalogId);
        }
    }
}
