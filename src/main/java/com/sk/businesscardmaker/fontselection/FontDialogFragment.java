/*
 * Shows a full-screen font picker dialog: a TextSelectorView previewing the chosen font above a
 * tabbed ViewPager of font lists, with OK, cancel and toolbar-back buttons. The caller must set
 * fonts and selectedFontName before the view is created, or the dialog dismisses itself. The list
 * pages are child fragments, so they reach this dialog through getParentFragment() and write the
 * clicked font straight into its TextSelectorView.
 */
package com.sk.businesscardmaker.fontselection;

import com.sk.businesscardmaker.R;

import actions.ItemActionListener;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import handlers.ActionClickListener;

import textstyle.ColorStopList;

import fontlist.FontDialogCallback;
import fontlist.FontDialogClickListener;
import fontlist.FontPagerAdapter;
import fontlist.FontSelectCallback;


public class FontDialogFragment extends DialogFragment implements FontSelectCallback {

    public ViewPager fontsPager;
    /**
     * Required input, together with selectedFontName; onViewCreated dismisses the dialog if either
     * is still null.
     */
    public ColorStopList fonts;
    public String selectedFontName;
    public View rootView;
    public FontDialogCallback callback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame and background, so the FullScreenDialog theme and
        // the layout draw the whole window.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
// Create view to be given to the alert dialog
        rootView = inflater.inflate(R.layout.dialog_font_selector, parent, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_font_dialog);
// Sets up listener for back button from toolbar
        toolbar.setNavigationOnClickListener(new FontDialogClickListener(this, 0));
        TextSelectorView tsv = rootView.findViewById(R.id.textFont);
        // The selector view is handed the ScrollView that wraps it.
        tsv.setParentTouchInterceptor((ScrollView)rootView.findViewById(R.id.textFontScroll));
        MaterialButton okButton = rootView.findViewById(R.id.font_dialog_ok);
        // The OK listener receives the selector view itself, so the font it acts on is whatever is
        // selected at click time.
        okButton.setOnClickListener(new ItemActionListener(19, this, tsv));
        MaterialButton cancelButton = rootView.findViewById(R.id.font_dialog_cancel);
        // The same listener class serves the toolbar back arrow (code 0) and this cancel button
        // (code 1).
        cancelButton.setOnClickListener(new FontDialogClickListener(this, 1));
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment isn't shown as a dialog; all window setup is
        // skipped then.
        if(dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Stretches the window to the full screen; the style alone doesn't size the dialog
            // window.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window ignores the status and
            // navigation bar colours set below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF151515);
            window.setNavigationBarColor(0xFF151515);
            // SYSTEM_UI_FLAG_VISIBLE clears every system UI flag, including light-bar icon modes, so
            // the icons stay readable against the dark bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // The window already covers the screen, so the default dimming behind a dialog is
            // removed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new ActionClickListener(this, 6));
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here keeps the code below from touching views for a dialog that is being
        // dismissed.
        if(fonts == null || selectedFontName == null) {
            dismiss();
            return;
        }
        TextSelectorView tsv = view.findViewById(R.id.textFont);
        tsv.setFonts(fonts);
        tsv.setSampleText(selectedFontName);
        fontsPager = view.findViewById(R.id.fonts_pager);
        // Keeps pages within three of the current one alive, so swiping doesn't destroy their list
        // fragments and reset their loaded state.
        fontsPager.setOffscreenPageLimit(3);
        // The child fragment manager makes each page a child of this dialog, which is what
        // FontListFragment.onAttach requires.
        FontPagerAdapter tabsPagerAdapter = new FontPagerAdapter(getChildFragmentManager(), 1);
        fontsPager.setAdapter(tabsPagerAdapter);
        TabLayout tabs = view.findViewById(R.id.fonts_tabLayout);
        tabs.setupWithViewPager(fontsPager);
    }
}
