/*
 * Binds a list of Author objects to a RecyclerView, inflating item_detail_author with the supplied
 * Context and showing first and last name joined by one space. The list is kept as passed, so its
 * size is the item count, and the owner must notify the adapter after changing it.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Author;
import com.priviza.rheinwerk_reader.navigation.R;

import java.util.List;

/**
 * One row per author on the book detail page.
 */
public class BookDetailAuthorAdapter extends RecyclerView.Adapter<BookDetailAuthorAdapter.ViewHolder> {

    private final Context context;
    private final List<Author> authors;

    public BookDetailAuthorAdapter(Context context, List<Author> authors) {
        this.context = context;
        this.authors = authors;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_author, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Author author = authors.get(position);
        // If a getter returns null, string concatenation writes the word null in its place. An
        // author with First and Last shows as "First Last".
        holder.name.setText(author.getFirstName() + " " + author.getLastName());
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.detail_author_name);
        }
    }
}
