/*
 * Static helpers that choose cover images by size, find an ebook's index by id and open mail apps.
 * The three cover methods differ only in the height limit they pass to pickCover. Both mail
 * methods go through startMail, which logs instead of crashing when no app can handle the intent.
 */
package com.priviza.rheinwerk_reader.navigation.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Cover;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.TypeMail;

import java.util.List;

import timber.log.Timber;

public final class Util {

    private Util() {
    }

    public static Cover getImageCoverInLibraryPageByTablet(Context context, List<Cover> covers) {
        // At density 2.0 the 200 dp limit is 400 px; the phone variant's 120 dp is 240 px.
        return pickCover(covers, dpToPx(context, 200));
    }

    public static Cover getImageCoverInLibraryPageByPhone(Context context, List<Cover> covers) {
        return pickCover(covers, dpToPx(context, 120));
    }

    public static Cover getImageCoverInBookDetailPage(Context context, List<Cover> covers) {
        // Two fifths of the screen height: 2000 px gives a limit of 800 px. Multiplying before
        // dividing keeps integer rounding to a single step.
        return pickCover(covers, context.getResources().getDisplayMetrics().heightPixels * 2 / 5);
    }

    /**
     * The highest cover that is at most maxHeight pixels high, else the lowest one.
     */
    private static Cover pickCover(List<Cover> covers, int maxHeight) {
        Cover best = null;
        // covers.get(0) throws on an empty list, so every caller must pass at least one cover.
        Cover lowest = covers.get(0);
        for (Cover cover : covers) {
            if (cover.getHeight() < lowest.getHeight()) lowest = cover;
            // With heights 100, 300 and 500 and a limit of 400, best becomes 300. With a limit of
            // 50, best stays null and the lowest, 100, is returned. On equal heights the first one
            // found is kept.
            if (cover.getHeight() <= maxHeight && (best == null || cover.getHeight() > best.getHeight())) best = cover;
        }
        return best != null ? best : lowest;
    }

    private static int dpToPx(Context context, int dp) {
        // The cast truncates, so 120 dp at density 1.5 is exactly 180 px, while fractional results
        // round down.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Index of the first ebook with this id, or -1.
     */
    public static int getIndexInBookListById(int bookId, List<Ebook> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == bookId) return i;
        }
        return -1;
    }

    /**
     * Opens a mail to support. The body names the screen it was sent from and the user.
     */
    public static void shareMail(Context context, TypeMail type, String userName, @Nullable User user) {
        // Lines are separated by newlines, and the TypeMail enters through its string form.
        StringBuilder body = new StringBuilder().append(type).append('\n').append(userName).append('\n');
        if (user != null) {
            body.append(user.getFirstName()).append(' ').append(user.getLastName()).append('\n')
                    .append(user.getEmail()).append('\n').append(user.getCustomerId()).append('\n');
        }
        // ACTION_SENDTO with a mailto URI is answered only by apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        startMail(context, intent);
    }

    public static void sendMail(Context context, String address) {
        startMail(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    private static void startMail(Context context, Intent intent) {
        try {
            // If no activity can take the intent, ActivityNotFoundException is caught and logged,
            // so the caller goes on without a crash.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "No mail app");
        }
    }
}
