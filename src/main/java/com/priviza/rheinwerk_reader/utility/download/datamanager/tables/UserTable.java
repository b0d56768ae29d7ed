/*
 * Keeps the logged-in customer as columns of the user table, one column per field plus a links
 * string. getUser reads at most one row (limit "1") and maps its columns back into a User,
 * returning null when the table is empty. insertUser writes the same columns. checkUserIsExits and
 * deleteUser address rows by customer_id.
 */
package com.priviza.rheinwerk_reader.utility.download.datamanager.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.Nullable;

import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;

/**
 * The logged-in user (one row after login).
 */
public final class UserTable {

    private static final String TABLE = EbookDbAdapter.TABLE_USER;
    private static final String ID = "customer_id";

    private UserTable() {
    }

    @Nullable
    public static User getUser() {
        // The projection order fixes the cursor indices 0 to 5 read below.
        try (Cursor cursor = EbookDbAdapter.getDatabase().query(TABLE,
                new String[]{ID, "first_name", "last_name", "email", "is_active", "links"},
                null, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) return null;
            User user = new User();
            user.setCustomerId(cursor.getLong(0));
            user.setFirstName(cursor.getString(1));
            user.setLastName(cursor.getString(2));
            user.setEmail(cursor.getString(3));
            user.setIsActive(cursor.getInt(4) == 1);
            // A null links column leaves the User's links as the constructor set them.
            if (cursor.getString(5) != null) user.setLinks(cursor.getString(5));
            return user;
        }
    }

    public static boolean checkUserIsExits(long customerId) {
        return DatabaseUtils.queryNumEntries(EbookDbAdapter.getDatabase(), TABLE, ID + "=?",
                new String[]{String.valueOf(customerId)}) > 0;
    }

    public static void deleteUser(long customerId) {
        EbookDbAdapter.getDatabase().delete(TABLE, ID + "=?", new String[]{String.valueOf(customerId)});
    }

    public static void insertUser(User user) {
        ContentValues values = new ContentValues();
        values.put(ID, user.getCustomerId());
        values.put("first_name", user.getFirstName());
        values.put("last_name", user.getLastName());
        values.put("email", user.getEmail());
        // Stored as an integer so that getUser can read it back with its == 1 test.
        values.put("is_active", user.isIsActive() ? 1 : 0);
        values.put("links", user.getLinkString());
        EbookDbAdapter.getDatabase().insert(TABLE, null, values);
    }
}
