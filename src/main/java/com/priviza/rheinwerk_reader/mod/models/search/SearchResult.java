package com.priviza.rheinwerk_reader.mod.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the title search: the ids of the matching ebooks in the server's order.
 */
public class SearchResult {

    @Expose
    @SerializedName("results")
    private List<Integer> results;

    public List<Integer> getResults() {
        return results == null ? new ArrayList<>() : results;
    }
}
