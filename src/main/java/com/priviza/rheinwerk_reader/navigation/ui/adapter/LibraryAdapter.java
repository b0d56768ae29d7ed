/*
 * BaseEbookAdapter for the library: it forwards download-view clicks unchanged to the listener as
 * view id, book and position, passes the sort type to the base, and names its screen Library.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.content.Context;
import android.view.View;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

public class LibraryAdapter extends BaseEbookAdapter {

    public LibraryAdapter(Context context, int sortType, LibraryItemClickListener clickListener) {
        super(context, sortType, clickListener);
    }

    @Override
    protected void onDownloadViewClicked(View view, Ebook book, int position) {
        listener.onClicked(view.getId(), book, position);
    }

    @Override
    protected String getScreenName() {
        return "Library";
    }
}
