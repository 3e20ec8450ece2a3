/*
 * Reacts to edits in several search fields, one per owner class. The index given at construction
 * decides how owner is cast and what is updated after each change. Only afterTextChanged does any
 * work. Some cases only toggle buttons. The frame and background cases cancel a posted search and
 * post it again with a delay, so the search runs once typing pauses.
 */
package com.sk.businesscardmaker.editor.fm;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.fontselection.FontListFragment;
import com.sk.businesscardmaker.frames.FrameSearchFragment;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.home_fragment.SearchResultActivity;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

import f3.ResetClickListener;

/**
 * Text watchers of the search fields: 3 font list (filter, clear button); 1 sticker search (clear button, back to the default
 * page when emptied); 4 frame search (searches once typing pauses); 7 background search (clear button, the
 * search runs once typing pauses); 5 search tab, 6 search results (clear button while there is
 * text, voice button while there is none).
 */
public class EditTextWatcher implements TextWatcher {
    /**
     * Owner is cast to the class that matches index, so a mismatched pair throws
     * ClassCastException on the first edit.
     */
    private final Object owner;
    private final int index;

    public EditTextWatcher(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (index) {
            case 3: {
                // Font list search: filter the fonts, clear button while there is text
                FontListFragment fl = (FontListFragment) owner;
                if (fl.adapter != null) fl.adapter.filter(s.toString());
                fl.clearSearchButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                break;
            }
            case 1:
                SearchStickerFragment f = (SearchStickerFragment) owner;
                // Trimmed text is tested, so a field holding only spaces counts as empty and
                // resets the search.
                boolean empty = s.toString().trim().isEmpty();
                if (f.btnClearSearchSticker != null) {
                    f.btnClearSearchSticker.setVisibility(empty ? View.GONE : View.VISIBLE);
                }
                // Clearing searchText and tagQuery and showing the default page returns the
                // fragment to its starting view.
                if (empty && f.layDefaultSearch != null) {
                    f.searchText = "";
                    f.tagQuery = "";
                    f.layDefaultSearch.setVisibility(View.VISIBLE);
                    f.laySearchResult.setVisibility(View.GONE);
                }
                break;
            case 4:
                FrameSearchFragment frames = (FrameSearchFragment) owner;
                // A search still waiting from an earlier keystroke is cancelled, so only the
                // latest term gets searched.
                if (frames.pendingSearch != null) {
                    frames.mainHandler.removeCallbacks(frames.pendingSearch);
                }
                String term = s.toString().trim();
                if (term.isEmpty()) {
                    // An empty term shows the popular tags at once instead of waiting.
                    frames.showPopularTags();
                } else {
                    // Example: typing "gold" and pausing 400 ms runs one search for "gold". A key
                    // pressed within those 400 ms cancels it and posts a new search with the new
                    // term.
                    frames.pendingSearch = new ResetClickListener(frames, term);
                    frames.mainHandler.postDelayed(frames.pendingSearch, 400);
                }
                break;
            case 5: {
                HomeSearchFragment search = (HomeSearchFragment) owner;
                // Untrimmed length is tested here, so spaces alone still show the clear button.
                boolean hasText = s.length() > 0;
                if (search.clearButton != null) search.clearButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                if (search.voiceButton != null) search.voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                break;
            }
            case 6:
                ((SearchResultActivity) owner).setClearButtonVisible(s.length() > 0);
                break;
            case 7:
                SearchBackgroundFragment bg = (SearchBackgroundFragment) owner;
                boolean blank = s.toString().trim().isEmpty();
                if (bg.clearSearchButton != null) {
                    bg.clearSearchButton.setVisibility(blank ? View.GONE : View.VISIBLE);
                }
                // The same pendingRunnable is cancelled on every change. It is posted again 600 ms
                // later only when the text is not blank, so blanking the field cancels the pending
                // search.
                if (bg.handler != null && bg.pendingRunnable != null) {
                    bg.handler.removeCallbacks(bg.pendingRunnable);
                    if (!blank) {
                        bg.handler.postDelayed(bg.pendingRunnable, 600);
                    }
                }
                break;
        }
    }
}
