/*
 * Fills one item_subscription row per Subscription in the given list. Each row shows the title, a
 * "Subscription ID:" label with the id, and "Expired" followed by the end date that DateUtil
 * formats with the MM/dd/yyyy pattern. The list is kept as passed, so its size is the item count,
 * and the owner must notify after changing it.
 */
package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;

import java.util.List;

/**
 * Expired subscriptions on the sync screen, in the row layout of the subscriptions dialog.
 */
public class SyncAdapter extends RecyclerView.Adapter<SyncAdapter.ViewHolder> {

    private final List<Subscription> subscriptions;

    public SyncAdapter(List<Subscription> expiredSubscriptions) {
        this.subscriptions = expiredSubscriptions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscription, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions run from 0 to size minus one as reported by getItemCount, so this get() stays
        // in range while the list is unchanged.
        Subscription subscription = subscriptions.get(position);
        holder.title.setText(subscription.getTitle());
        holder.id.setText("Subscription ID: " + subscription.getId());
        // The date is formatted anew on every bind, so scrolling a row back into view repeats the
        // DateUtil call.
        holder.expired.setText("Expired " + DateUtil.convertDateFormatToString(subscription.getEndDate(), "MM/dd/yyyy"));
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The three TextViews are found once, when the holder is created, so binding only sets
         * their text.
         */
        final TextView title, id, expired;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.subscription_title);
            id = itemView.findViewById(R.id.subscription_id);
            expired = itemView.findViewById(R.id.subscription_expired);
        }
    }
}
