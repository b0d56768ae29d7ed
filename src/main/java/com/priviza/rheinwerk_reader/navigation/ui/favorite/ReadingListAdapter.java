/*
 * Shows reading-list books through the shared ebook adapter and adds an edit mode and row
 * reordering. Each bind reads the edit flag to choose between the drag handle and the button row.
 * onRowMoved rearranges the inherited result list in place as a drag passes each row.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.MovableAdapter;

import java.util.Collections;

/**
 * Books of a reading list. In edit mode each row shows its drag handle instead of its buttons, and
 * rows can be moved to set the custom order.
 */
public class ReadingListAdapter extends BaseEbookAdapter implements MovableAdapter {

    /**
     * False until setEditing is called, so rows first show their buttons.
     */
    private boolean editing;

    public ReadingListAdapter(Context context, int sortType, LibraryItemClickListener clickListener) {
        super(context, sortType, clickListener);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Rebinds every row so that each one switches between handle and buttons under the new
        // mode.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.dragHandle.setVisibility(editing ? View.VISIBLE : View.GONE);
        holder.buttonContainer.setVisibility(editing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift the rows in between by one and keep their order. For example,
        // moving from 1 to 3 on [A,B,C,D] swaps 1 with 2 and then 2 with 3, giving [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(resultList, i, i + 1);
        } else {
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(resultList, i, i - 1);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    protected void onDownloadViewClicked(View view, Ebook book, int position) {
        // Download taps go to the listener with the view's id instead of being handled in the
        // adapter.
        listener.onClicked(view.getId(), book, position);
    }

    @Override
    protected String getScreenName() {
        return "Reading-List";
    }
}
