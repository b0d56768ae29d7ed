/*
 * Gson target for the server's ebook list under the "ebooks" key; a missing list reads as a fresh,
 * unstored empty list.
 */
package com.priviza.rheinwerk_reader.mod.models.ebooks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EbookList {

    @Expose
    @SerializedName("ebooks")
    private List<Ebook> ebooks;

    public List<Ebook> getEbooks() {
        return ebooks == null ? new ArrayList<>() : ebooks;
    }
}
