/*
 * Stores each subscription as its Gson JSON in one column, next to a separate expired flag and an
 * id column used for ordering and lookup. Reads go through query, which rebuilds each object from
 * the JSON and then overwrites its expired state from the flag column. The flag column, not the
 * JSON, therefore decides expiry. Writes go through toValues. Callers can check existence with
 * checkSubscriptionIsExits to choose between insertSubscription and updateSubscription. Every
 * method works on the database returned by EbookDbAdapter.getDatabase().
 */
package com.priviza.rheinwerk_reader.utility.download.datamanager.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's subscriptions as delivered by the server (JSON) plus the local expired flag.
 */
public final class SubscriptionTable {

    private static final String TABLE = EbookDbAdapter.TABLE_SUBSCRIPTION;
    private static final String ID = "subscription_id";
    private static final String DATA = "data";
    private static final String IS_EXPIRED = "is_expired";
    private static final Gson GSON = new Gson();

    private SubscriptionTable() {
    }

    /**
     * Rows come back ordered by subscription_id. A null selection returns every row, and an empty
     * table yields an empty list.
     */
    private static List<Subscription> query(String selection) {
        List<Subscription> subscriptions = new ArrayList<>();
        try (Cursor cursor = EbookDbAdapter.getDatabase().query(TABLE, new String[]{DATA, IS_EXPIRED},
                selection, null, null, null, ID)) {
            while (cursor.moveToNext()) {
                Subscription subscription = GSON.fromJson(cursor.getString(0), Subscription.class);
                // The flag column wins over any expired value carried inside the stored JSON.
                subscription.setExpired(cursor.getInt(1) == 1);
                subscriptions.add(subscription);
            }
        }
        return subscriptions;
    }

    public static List<Subscription> getAllSubscriptions() {
        return query(null);
    }

    public static List<Subscription> getActiveSubscriptions() {
        // Matches only rows whose flag toValues wrote as 0.
        return query(IS_EXPIRED + "=0");
    }

    public static boolean checkSubscriptionIsExits(long id) {
        return DatabaseUtils.queryNumEntries(EbookDbAdapter.getDatabase(), TABLE, ID + "=?",
                new String[]{String.valueOf(id)}) > 0;
    }

    private static ContentValues toValues(Subscription subscription) {
        ContentValues values = new ContentValues();
        values.put(ID, subscription.getId());
        // The JSON also contains the expired field, but on read query replaces it with the column
        // value.
        values.put(DATA, GSON.toJson(subscription));
        values.put(IS_EXPIRED, subscription.isExpired() ? 1 : 0);
        return values;
    }

    public static void insertSubscription(Subscription subscription) {
        EbookDbAdapter.getDatabase().insert(TABLE, null, toValues(subscription));
    }

    public static void updateSubscription(Subscription subscription) {
        EbookDbAdapter.getDatabase().update(TABLE, toValues(subscription), ID + "=?",
                new String[]{String.valueOf(subscription.getId())});
    }
}
