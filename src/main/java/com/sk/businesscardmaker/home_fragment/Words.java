/*
 * Holds a list of English words for Gson under the "en_words" key; the constructors and setter
 * copy any given list and turn null into an empty list.
 */
package com.sk.businesscardmaker.home_fragment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Words implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("en_words")
    @Expose
    private ArrayList<String> enWords;

    public Words() {
        this.enWords = new ArrayList<>();
    }

    /**
     * Adds a single word to the list.
     * @param word The word to add.
     */
    public void addWord(String word) {
        // Null, empty and whitespace-only words are skipped, and others are stored trimmed, so "
        // logo " is stored as "logo".
        if (word != null && !word.trim().isEmpty()) {
            this.enWords.add(word.trim());
        }
    }

    /**
     * Clears all words from the list.
     */
    public void clearWords() {
        this.enWords.clear();
    }

    /**
     * Returns the live list, so changes made by callers change this object.
     */
    public ArrayList<String> getEnWords() {
        return enWords;
    }

    /**
     * Stores a copy, so later edits to the caller's list do not show up here.
     */
    public void setEnWords(List<String> enWords) {
        this.enWords = (enWords != null) ? new ArrayList<>(enWords) : new ArrayList<>();
    }

    public Words(List<String> enWords) {
        this.enWords = (enWords != null) ? new ArrayList<>(enWords) : new ArrayList<>();
    }
}
