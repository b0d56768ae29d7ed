/*
 * Shows a list of strings, one per row, inflating item_detail_highlight from the parent's context
 * and putting the string at each position into the row's TextView. The list is used as passed, so
 * its size is the item count, and the owner must notify after changes.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.navigation.R;

import java.util.List;

/**
 * One row per highlight (or selling point, or keyword) of a book on the detail page.
 */
public class BookDetailHighLightAdapter extends RecyclerView.Adapter<BookDetailHighLightAdapter.ViewHolder> {

    private final List<String> items;

    public BookDetailHighLightAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView while
        // still applying the parent's layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_highlight, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.detail_highlight_text);
        }
    }
}
