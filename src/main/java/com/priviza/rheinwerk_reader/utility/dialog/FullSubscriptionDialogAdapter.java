/*
 * Binds a list of Subscription objects to a RecyclerView, inflating one item_subscription row per
 * entry and filling in its title, ID and renewal or expiry line. The adapter keeps the caller's
 * list by reference, and getItemCount reads its current size.
 */
package com.priviza.rheinwerk_reader.utility.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.utility.R;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;

import java.util.List;

public class FullSubscriptionDialogAdapter extends RecyclerView.Adapter<FullSubscriptionDialogAdapter.ViewHolder> {

    private List<Subscription> subscriptionList;

    public FullSubscriptionDialogAdapter(List<Subscription> subscriptionList) {
        this.subscriptionList = subscriptionList;
    }

    @NonNull
    @Override
    public FullSubscriptionDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_subscription, viewGroup, false);
        return new FullSubscriptionDialogAdapter.ViewHolder(view);
    }

    /**
     * String.format uses the device default locale, and the annotation silences the lint warning
     * about that.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull FullSubscriptionDialogAdapter.ViewHolder viewHolder, int i) {
        Subscription subscription = subscriptionList.get(i);

        viewHolder.subTitle.setText(subscription.getTitle());
        viewHolder.subId.setText(String.format("Subscription ID: %d", subscription.getId()));

        String expiresDate = DateUtil.convertDateFormatToString(subscription.getEndDate(), "MM/dd/yyyy");
        // A cancelled subscription reads "Cancelled. Expires <date>", any other reads "Renews
        // <date>", with the end date formatted as MM/dd/yyyy.
        String status = subscription.isIsCancelled() ? "Cancelled. Expires" : "Renews";
        viewHolder.subExpired.setText(String.format("%s %s", status, expiresDate));

    }

    @Override
    public int getItemCount() {
        return subscriptionList.size();
    }

    /**
     * Looks up the three TextViews once per inflated row, so rebinding a recycled row does not
     * repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subTitle, subId, subExpired;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            subTitle = itemView.findViewById(R.id.subscription_title);
            subId = itemView.findViewById(R.id.subscription_id);
            subExpired = itemView.findViewById(R.id.subscription_expired);
        }
    }
}
