/*
 * Binds a list of ebooks to selectable cards in a RecyclerView and tracks which cards are
 * selected. Selection lives in a map from ebook id to flag. The constructor builds that map with
 * every id unselected. Binding reads the map so that a recycled row shows the right state. Each
 * tap on a row's select area flips the flag, redraws the row through showSelection and hands the
 * whole map to the listener.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Author;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.ViewHolder> {

    /**
     * Stored as given, not copied; rows are read from it by position and its size is the item
     * count.
     */
    private List<Ebook> resultList;
    private Context context;

    /**
     * Keyed by ebook id rather than position, so a row's state follows its book; two ebooks with
     * the same id would share one entry.
     */
    private Map<Integer,Boolean> mapItemSelected = new HashMap<>();
    private SelectItemClickListener listener;

    public SelectAdapter(Context context, List<Ebook> searchResultList, SelectItemClickListener listener) {
        this.resultList = searchResultList;
        this.context = context;
        this.listener = listener;
        for (Ebook e: searchResultList) {
            mapItemSelected.put(e.getId(), false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.card_select_book, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ebook item = resultList.get(position);
        holder.titleBook.setText(item.getTitle());
        holder.subTitleBook.setText(item.getSubtitle());
        // Only the first cover is loaded, so each ebook needs at least one cover or get(0) throws.
        String url = item.getCovers().get(0).getUrl();
        Picasso.get().load(url).into(holder.imageBook);

        // Each author appends first name, space, last name and a comma, so two authors give
        // "First1 Last1,First2 Last2," with a comma after every name, the last included.
        String authors = "";
        for (Author a : item.getAuthors()) {
            authors += a.getFirstName() + " " + a.getLastName() + ",";
        }
        holder.authorBook.setText(authors);

        String details = item.getPageNumber() + " pages," + item.getCopyrightYear();
        holder.detailsBook.setText(details);

        // A file size of 1500 gives "1500KB".
        String size = String.format("%sKB", String.valueOf(item.getFileSizeInKb()));
        holder.sizeBook.setText(size);

        // A recycled row shows this book's own selection.
        showSelection(holder, mapItemSelected.get(item.getId()));

        // A new listener replaces the old one on every bind, so a recycled row acts on the book it
        // shows now, captured from this bind.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state before this click is flipped, shown and stored.
                boolean isSelected = mapItemSelected.get(item.getId());
                showSelection(holder, !isSelected);
                mapItemSelected.put(item.getId(), !isSelected);
                // The listener gets the adapter's own map object, so it also sees every later
                // change to it.
                listener.onClicked(mapItemSelected);
            }
        });

    }

    /**
     * Selected rows show the white icon over a translucent white tint, and unselected rows show
     * the black icon with no tint; bind and click both draw through here so they look the same.
     */
    private void showSelection(ViewHolder holder, boolean selected) {
        holder.imgSelectIcon.setBackground(context.getResources().getDrawable(selected ? R.drawable.select_active_white : R.drawable.select_inactive_black));
        holder.select.setBackgroundColor(selected ? Color.parseColor("#59FFFFFF") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Each child view is looked up once per inflated card, so binding needs no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageBook;
        TextView titleBook;
        TextView subTitleBook;
        TextView authorBook;
        TextView detailsBook;
        TextView sizeBook;
        View select;
        ImageView imgSelectIcon;

        ViewHolder(View itemView) {
            super(itemView);
            imageBook = itemView.findViewById(R.id.card_info_book_image);
            titleBook = itemView.findViewById(R.id.card_info_book_title);
            subTitleBook = itemView.findViewById(R.id.card_info_book_sub_title);
            authorBook = itemView.findViewById(R.id.card_info_book_author);
            detailsBook = itemView.findViewById(R.id.card_info_book_details);
            sizeBook = itemView.findViewById(R.id.card_info_book_size);
            select = itemView.findViewById(R.id.select_view);
            imgSelectIcon = itemView.findViewById(R.id.img_selected);
        }
    }

    /**
     * Called after every toggle with the full id-to-selected map, not only the changed book.
     */
    public interface SelectItemClickListener {
        void onClicked(Map<Integer,Boolean> mapItemSelected);
    }
}
