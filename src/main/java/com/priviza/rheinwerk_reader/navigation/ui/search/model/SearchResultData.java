/*
 * Holds the latest ebook search results in one static list, shared by all callers for as long as
 * the process runs. The private constructor leaves the static methods as the only way to use it.
 */
package com.priviza.rheinwerk_reader.navigation.ui.search.model;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last title-search results while the search screen lives.
 */
public final class SearchResultData {

    private static List<Ebook> ebookSearchResults = new ArrayList<>();

    private SearchResultData() {
    }

    public static List<Ebook> getEbookSearchResults() {
        return ebookSearchResults;
    }

    public static void setEbookSearchResultsList(List<Ebook> list) {
        // A null argument becomes an empty list, so getEbookSearchResults never returns null. A
        // non-null list is stored as the same object, not copied.
        ebookSearchResults = list != null ? list : new ArrayList<>();
    }

    public static void clearSearchResult() {
        ebookSearchResults = new ArrayList<>();
    }
}
