/*
 * Shows SubTopic rows in a RecyclerView, each with a title, an indent marker for rows below level
 * 0, and a trailing icon: an arrow when the topic has children, or a check on the leaf whose id
 * matches the id given at construction. Tapping a row passes its adapter position to the
 * ISubTopics callback, which maps it to a topic itself. The list is kept by reference, so changes
 * made to it by the caller show only after the caller notifies the adapter.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.navigation.R;

import java.util.List;

public class AdapterTopics extends RecyclerView.Adapter<AdapterTopics.TopicHolder> {

    private final List<SubTopic> topicsList;
    /**
     * Compared with SubTopic.getId() on each bind to choose the row that gets the check mark.
     */
    private final int selectedId;
    private final Context context;
    private final ISubTopics iSubTopics;

    public AdapterTopics(Context context, List<SubTopic> topicsList, int id , ISubTopics iSubTopics) {
        this.context = context;
        this.topicsList = topicsList;
        this.iSubTopics = iSubTopics;
        selectedId = id;
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_item_topic, parent, false);
        return new TopicHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        // GONE drops the spacer so level-0 rows start flush. INVISIBLE keeps its width but hides
        // it, which indents every deeper row by the same amount whatever its level.
        if (topicsList.get(position).getLevel() == 0)
            holder.imgSpace.setVisibility(View.GONE);
        else
            holder.imgSpace.setVisibility(View.INVISIBLE);

        // Children take precedence: a selected topic that has children shows the arrow, not the
        // check.
        if (topicsList.get(position).getChildTopics().size() > 0) {
            holder.imgMore.setVisibility(View.VISIBLE);
            holder.imgMore.setImageResource(R.mipmap.ic_keyboard_arrow_right_black_24dp);
        } else if (topicsList.get(position).getId() == selectedId) {
            holder.imgMore.setVisibility(View.VISIBLE);
            holder.imgMore.setImageResource(R.drawable.ic_check_black_24dp);
        } else
            holder.imgMore.setVisibility(View.GONE);

        holder.txtTitle.setText(topicsList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return topicsList.size();
    }


    public class TopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgMore;
        ImageView imgSpace;
        TextView txtTitle;
        public TopicHolder(View itemView) {
            super(itemView);
            imgMore = itemView.findViewById(R.id.more_topic);
            txtTitle = itemView.findViewById(R.id.title_topic);
            imgSpace = itemView.findViewById(R.id.back_topic);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the position is passed, so the callback must resolve it against the same list
            // this adapter shows.
            iSubTopics.openSubTopic(getAdapterPosition());
        }
    }

    public interface ISubTopics {
        void openSubTopic(int position);
    }
}
