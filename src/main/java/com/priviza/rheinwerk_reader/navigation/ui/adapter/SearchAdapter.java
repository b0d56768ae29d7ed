/*
 * BaseEbookAdapter for search results: it forwards download-view clicks to the listener as view
 * id, book and position, takes no sort type from its caller, and names its screen Search Title.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.content.Context;
import android.view.View;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

/**
 * Search results keep the server's order, which already follows the chosen sort.
 */
public class SearchAdapter extends BaseEbookAdapter {

    public SearchAdapter(Context context, LibraryItemClickListener clickListener) {
        super(context, -1, clickListener);
    }

    @Override
    protected void onDownloadViewClicked(View view, Ebook book, int position) {
        listener.onClicked(view.getId(), book, position);
    }

    @Override
    protected String getScreenName() {
        return "Search Title";
    }
}
