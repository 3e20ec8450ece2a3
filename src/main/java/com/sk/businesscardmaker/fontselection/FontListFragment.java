/*
 * Runs one page of the font dialog: a searchable list of fonts for the section number stored in
 * its arguments (0, 1 or 2), filled by FontDataAdapter.setSection inside reloadFonts. The loaded
 * flag keeps onViewCreated, onResume and setUserVisibleHint from reloading a page that is already
 * filled. Section 1 also shows custom-font options and reloads after every pause. Fonts picked
 * through request 444 are copied as .ttf/.otf files into the app's files/fonts directory before
 * that reload. A click on a font forwards its name to the parent dialog's TextSelectorView.
 */
package com.sk.businesscardmaker.fontselection;

import com.sk.businesscardmaker.R;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.sk.businesscardmaker.editor.fm.EditTextWatcher;
import com.sk.businesscardmaker.widgets.PinnedSectionListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;

import handlers.ActionClickListener;

import utils.ToastUtils;

import fontlist.FontClickListener;
import fontlist.FontDataAdapter;
import fontlist.FontListClickListener;
import fontlist.FontSelectCallback;


public class FontListFragment extends Fragment implements FontClickListener, Serializable {

    /**
     * Set in onAttach from the parent fragment and cleared in onDetach, so it is only non-null
     * while attached.
     */
    public FontSelectCallback callback;
    public transient LinearLayout noUserFontsWarning;
    public transient LinearLayout noFontsWarning;
    public transient FontDataAdapter adapter;
    /**
     * Becomes true after the first reloadFonts call that finds an adapter; until then every
     * lifecycle entry point tries to load.
     */
    public boolean loaded = false;
    public transient PinnedSectionListView listView;
    public transient EditText searchText;
    public transient View clearSearchButton;
    public transient View rootView;
    /**
     * Set on every pause and consumed by onResume, which for section 1 reloads once and clears it.
     */
    public transient boolean wasPaused;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */

    public static FontListFragment newInstance(int sectionNumber) {
        // Every lifecycle method reads "section_number" from the arguments, so a fragment created
        // without them would fail in onCreate.
        FontListFragment fragment = new FontListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the content behind fromUri to files/fonts under from's file name. It returns false if
     * the directory can't be created, a file of that name already exists (nothing is overwritten),
     * the name doesn't end in .ttf or .otf in any letter case, the stream can't be opened, or any
     * step throws. Example: "MyFont.OTF" lowercases to "myfont.otf", passes the check and is
     * written as files/fonts/MyFont.OTF.
     */
    public final boolean copyFontToStorage(File from, Uri fromUri) {

        try {
            // If the fragment is detached, getContext() is null and the resulting exception is
            // caught by the outer handler, giving false.
            String baseDir = getContext().getFilesDir() + "/fonts";
            File to = new File(baseDir, from.getName());
            File to_parent = to.getParentFile();
            if (to_parent != null && !to_parent.exists() && !to_parent.mkdirs()) {
                return false;
            }
            if (to.exists()) {
                return false;
            }
            if (from.getName().toLowerCase().endsWith(".ttf") || from.getName().toLowerCase().endsWith(".otf")) {
                ContentResolver cr = getContext().getContentResolver();
                InputStream in = cr.openInputStream(fromUri);
                if (in != null) {
                    // Copies in 4096-byte chunks until read reports no more bytes. A copy that
                    // fails partway is deleted, so the same name can be imported again.
                    try (InputStream input = in; FileOutputStream os = new FileOutputStream(to)) {
                        int read;
                        byte[] buffer = new byte[4096];
                        while ((read = input.read(buffer)) > 0) {
                            os.write(buffer, 0, read);
                        }
                    } catch (Exception e) {
                        to.delete();
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
// Error handled by return value
        }
        return false;
    }

    /** The picked document's display name (it carries the .ttf/.otf), else the URI's path. */
    public static File sourceFileFor(Context context, Uri uri) {
        String name = null;
        try (Cursor c = context.getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception ignored) { }
        // Only the last path segment matters, because copyFontToStorage keeps just getName() of
        // this File.
        return new File(name != null && !name.isEmpty() ? name : uri.getPath());
    }

    /* UI interactions */
    public final void reloadFonts() {

        int section = getArguments().getInt("section_number");
        // The adapter only exists after onCreateView, so calls made before that return without
        // setting loaded.
        if (adapter == null) {
            return;
        }
        // Clearing first means setSection rebuilds the list rather than adding to the old entries.
        adapter.clear();
        switch(getArguments().getInt("section_number")) {
            case 0:
                adapter.setSection(0);
                // The warning shows when the section has no fonts or the adapter reports it isn't
                // loaded; section 2 has no warning view to update.
                noFontsWarning.setVisibility(
                    adapter.isEmpty() || !adapter.loaded ? View.VISIBLE : View.GONE
                );
                break;
            case 1:
                adapter.setSection(1);
                noUserFontsWarning.setVisibility(
                    adapter.isEmpty() || !adapter.loaded ? View.VISIBLE : View.GONE
                );
                break;
            case 2:
                adapter.setSection(2);
                break;
        }
        loaded = true;
        adapter.getCount();
    }

    public final void showMessage(String msg) {
// Show snackbar or app-wide toast.
        if (rootView != null) {
            // Uses a snackbar while the page has a view, otherwise falls back to a toast if a
            // context is still available.
            Snackbar.make(rootView, msg,
                    BaseTransientBottomBar.LENGTH_SHORT
            ).show();
        } else if (getContext() != null) {
            ToastUtils.show(getContext(), Toast.LENGTH_SHORT,
                    msg
            );
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Counts only successful copies; duplicates, wrong extensions and failed copies are
        // skipped without a message.
        int count = 0;
        if (data != null) {
            switch (requestCode) {
                case 444:
                    if (resultCode == Activity.RESULT_OK) {
// Get the Uri of the selected file
                        ClipData clipData = data.getClipData();
                        // A multi-file pick arrives as ClipData with no single data URI; a single
                        // pick arrives through getData().
                        if (clipData != null && data.getData() == null) {
                            for (int i = 0; i < clipData.getItemCount(); i++)
                                if (copyFontToStorage(sourceFileFor(getContext(), clipData.getItemAt(i).getUri()), clipData.getItemAt(i).getUri())) {
                                    count++;
                                }
                        } else if(data.getData() != null) {
                            if (copyFontToStorage(sourceFileFor(getContext(), data.getData()), data.getData())) {
                                count++;
                            }
                        }
                        // Example: three files picked and one already present gives "2 font(s)
                        // imported" and a reload; with zero copies nothing is shown and the list
                        // is not reloaded.
                        if (count > 0) {
                            showMessage(count + " font(s) imported");
                            reloadFonts();
                            return;
                        }
                    }
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // The parent must implement FontSelectCallback, which holds when the page is created
        // through the dialog's child fragment manager.
        if(parentFragment instanceof FontSelectCallback) {
            callback = (FontSelectCallback) parentFragment;
        } else throw new IllegalStateException("Parent Fragment must implement FontSelectCallback");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int section = getArguments().getInt("section_number");
        setRetainInstance(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int section = getArguments().getInt("section_number");
        // The view is kept across onDestroyView, so a page rebuilt by the pager gets back its
        // earlier view with its listeners and adapter.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_font_select, container, false);
        listView = rootView.findViewById(R.id.font_listView);
        noUserFontsWarning = rootView.findViewById(R.id.textview_warning_no_user_fonts);
        noFontsWarning = rootView.findViewById(R.id.textview_warning_no_fonts);
        searchText = rootView.findViewById(R.id.searchFontsText);
        MaterialButton installFonts = rootView.findViewById(R.id.addFonts);
        installFonts.setOnClickListener(new FontListClickListener(this, 0));
        installFonts = rootView.findViewById(R.id.changeFontDirs);
        installFonts.setOnClickListener(new FontListClickListener(this, 1));
        clearSearchButton = rootView.findViewById(R.id.clearSearchFont);
        clearSearchButton.setOnClickListener(new FontListClickListener(this, 2));
        searchText.addTextChangedListener(new EditTextWatcher(this, 3));
        // The import and directory buttons only appear in section 1; a missing section number
        // counts as 0 here.
        rootView.findViewById(R.id.custom_fonts_options).setVisibility(getArguments().getInt("section_number", 0) == 1 ? View.VISIBLE : View.GONE);
        // The adapter is created once per fragment instance and only reattached afterwards, so its
        // contents survive view reuse.
        if (adapter == null) {
            adapter = new FontDataAdapter(getActivity(), this, new ActionClickListener(this, 7));
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    /* Lifecycle handling */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        int section = getArguments().getInt("section_number");
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public final void onFontClicked(String fontName) {

        if (callback != null) {
            // This cast needs the parent to be a FontDialogFragment specifically, not just any
            // FontSelectCallback, and its view must exist.
            TextSelectorView tsv = ((FontDialogFragment)callback).getView().findViewById(R.id.textFont);
            if (tsv != null) {
                tsv.setFontToSelected(fontName);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;
    }

    /* Adapter handling */
    @Override
    public final void onResume() {
        super.onResume();
        int section = getArguments().getInt("section_number");
        // The first load happens here only if the page is visible and nothing has loaded it yet.
        if (getUserVisibleHint() && !loaded) {
            reloadFonts();
        }
        // Section 1 reloads after any pause, so its list is read from the fonts again on return.
        if (getArguments().getInt("section_number") == 1) {
            if (wasPaused) {
                reloadFonts();
                wasPaused = false;
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int section = getArguments().getInt("section_number");
        // Loads as soon as the view exists if no earlier call has filled the list.
        if (!loaded) {
            reloadFonts();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        String section = (getArguments() != null ? getArguments().getInt("section_number") : "null").toString();
        // Visibility alone is not enough: the page must also be resumed and have an adapter,
        // otherwise reloadFonts would return without loading.
        if (isVisibleToUser && isResumed() && adapter != null && !loaded) {
            reloadFonts();
        }
    }
}
