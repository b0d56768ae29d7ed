/*
 * Binds a list of search sections to three kinds of row, chosen by each section's type. Type 0 is
 * a header showing the section text. Type 1 is a match row showing a highlighted snippet around
 * the match. Any other type is the result-count row. getItemViewType returns that type, so
 * onCreateViewHolder inflates the matching layout and onBindViewHolder casts to the matching
 * holder. Tapping a match row passes chapter, query, position in chapter and the adapter position
 * to the callback.
 */
package com.gallelio.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.R;
import com.gallelio.ui.search.model.Section;
import com.shuhart.stickyheader.StickyAdapter;

import java.util.List;

public class SearchFullTextAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    private List<Section> items;
    private SearchTextCallback callback;
    private Context context;
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }
    public static class HeaderViewholder extends RecyclerView.ViewHolder {
        TextView textView;
        HeaderViewholder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        CustomViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each number must agree with the cast chosen in onBindViewHolder, since both read the
        // same section type.
        if(viewType == 0) {
            return new HeaderViewholder(inflater.inflate(R.layout.recycler_view_search_header_item, parent, false));
        } else if(viewType == 1) {
            return  new ItemViewHolder(inflater.inflate(R.layout.recycler_view_search_item, parent, false));
        } else {
            return new CustomViewHolder(inflater.inflate(R.layout.recycler_view_search_number_result, parent, false));
        }
    }
    SearchFullTextAdapter(Context context, List<Section> items, SearchTextCallback callback){
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Section section = items.get(position);
        String name = section.sectionText();
        int type = section.type();
        if(type == 0) {
            ((SearchFullTextAdapter.HeaderViewholder) holder).textView.setText(name);
        } else if(type == 1) {
            // The snippet spans up to 40 characters on each side of the match start, clamped to
            // the text. Example: match at 100 in a 120-character text gives start 60; textEnd is
            // 140, which is at least 120, so end becomes 120.
            int textStart = section.matcherStart() -40;
            int start = textStart >= 0 ? textStart: 0;
            int textEnd = section.matcherStart()  + 40;
            int end = textEnd >= section.sectionText().length() ? section.sectionText().length() : section.matcherStart() + 40;
            // The highlight is set on the full text before slicing, so the span carries into the
            // slice. subSequence of a SpannableStringBuilder returns another
            // SpannableStringBuilder, and the casts below rely on that.
            SpannableStringBuilder fullText = new SpannableStringBuilder(section.sectionText());
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.yellow));
            fullText.setSpan(colorSpan, section.matcherStart(), section.matcherEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            CharSequence spannText = fullText.subSequence(start, end);
            CharSequence snippet = cutOffStringAtWhiteSpace(section.sectionQuery(), section.matcherStart(), start, spannText);
            // Ellipses are added only after word trimming, so the trimming never sees them; they
            // mark a side where the clamped window did not reach the text's edge.
            if(start != 0) {
                ((SpannableStringBuilder) snippet).insert(0, "... ");
            }
            if (end != section.sectionText().length()) {
                ((SpannableStringBuilder) snippet).insert(snippet.length(), " ...");
            }
            ((SearchFullTextAdapter.ItemViewHolder) holder).textView.setText(snippet);
            ((SearchFullTextAdapter.ItemViewHolder) holder).textView
                    .setOnClickListener(view -> callback.goToSearch(section.sectionChapter(), section.sectionQuery(), section.searchTextPositionInChapter(), position));
        } else {
            ((SearchFullTextAdapter.CustomViewHolder) holder).textView.setText(context.getResources().getString(R.string.search_number_result_text, section.numberResult()));
        }
    }

    // Trims partial words at the edges of the snippet, keeping the matched query intact
    private CharSequence cutOffStringAtWhiteSpace(String queryText, int matcherStart, int start, CharSequence spannText) {
        // With no space both indexes are -1, so the else-if below is taken (-1 is below the match
        // start) and subSequence(0, length) keeps the whole slice.
        int firstWhiteSpace = spannText.toString().indexOf(" ");
        int lastWhiteSpace = spannText.toString().lastIndexOf(" ");
        // Offsets of the match inside the slice. Example: match at 100 with slice start 60 gives
        // 40, and a 3-letter query gives an end of 43.
        int queryTextStart = matcherStart - start;
        int queryTextEnd = queryTextStart + queryText.length();
        CharSequence cutOff = spannText;
        // Example: slice "xx foo bar yy" with query "foo" has first space 2, last space 10 and
        // query range 3..6. The last space is at or after 6 and the first is before 3, so
        // subSequence(3, 10) keeps "foo bar" and drops the partial words on both sides. If the
        // query contains the first or last space, nothing is trimmed.
        if(firstWhiteSpace != lastWhiteSpace) {
            if(lastWhiteSpace < queryTextStart) {
                cutOff = cutOff.subSequence(firstWhiteSpace + 1, cutOff.length());
            } else if(lastWhiteSpace >= queryTextEnd) {
                if(firstWhiteSpace >= queryTextEnd) {
                    cutOff = cutOff.subSequence(0, lastWhiteSpace);
                } else if(firstWhiteSpace < queryTextStart) {
                    cutOff = cutOff.subSequence(firstWhiteSpace + 1, lastWhiteSpace);
                }
            }
        } else if(lastWhiteSpace < queryTextStart) {
            cutOff = cutOff.subSequence(firstWhiteSpace + 1, cutOff.length());
        }  else if(lastWhiteSpace >= queryTextEnd){
            cutOff = cutOff.subSequence(0, lastWhiteSpace);
        }
        return cutOff;
    }
    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards, as the
     * fragment does.
     */
    public void setItems(List<Section> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * positionInView is the adapter position of the tapped row.
     */
    public interface SearchTextCallback {
        void goToSearch(String chapter, String query, int positionInChapter, int positionInView);
    }
}
