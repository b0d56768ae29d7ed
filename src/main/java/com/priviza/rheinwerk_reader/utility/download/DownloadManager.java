/*
 * Singleton front end for ebook downloads. hasPermissionDownload checks storage and network and
 * shows a dialog when a download should not start. startDownload and startResume update the book's
 * row in LibraryTable, post a DownloadingEvent and then hand the book id to DownloadService;
 * continueDownloadBook does the same for every book still marked as downloading. deleteEbook
 * cancels a download through the event bus, removes its files on an IO thread and reports back on
 * the main thread.
 */
package com.priviza.rheinwerk_reader.utility.download;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.R;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.CancelDownloadEvent;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;
import com.priviza.rheinwerk_reader.utility.download.events.OpenSettingEvent;
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Starts, resumes and deletes ebook downloads; the work runs in DownloadService.
 */
public class DownloadManager {

    /** Books above this size are downloaded over Wi-Fi only while that setting is on. */
    private static final long LARGE_EBOOK_SIZE_KB = 50 * 1024;
    /**
     * Name of the package file passed to DownloadService on every start.
     */
    private static final String OPF_FILE_NAME = "content.opf";

    private static DownloadManager instance;

    public interface EbookDeleteCallback {
        void deleteEbookSuccess(Ebook ebook);

        void deleteEbookTriggered();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Progress counts as finished at 100 or above; -1 is what deleteEbook sets for a book taken
     * out of the downloads.
     */
    public static boolean isFinishDownload(int downloadProgress) {
        return downloadProgress >= 100;
    }

    /**
     * False, with a dialog, when storage is too small for the book, or when the book is large,
     * large downloads are set to Wi-Fi only and the device is not on Wi-Fi.
     */
    public boolean hasPermissionDownload(String screenName, Context context, Ebook ebook) {
        // Example: 60,000 KB needs 61,440,000 bytes of usable space.
        long sizeInBytes = ebook.getFileSizeInKb() * 1024;
        // getExternalFilesDir returns null when shared storage is not available; the internal
        // files dir is checked instead.
        File root = context.getExternalFilesDir(null);
        if ((root != null ? root : context.getFilesDir()).getUsableSpace() < sizeInBytes) {
            // A non-Activity context gets no dialog, but the method still returns false.
            if (context instanceof Activity) DialogCreator.showNotEnoughSpaceDialog(screenName, (Activity) context);
            return false;
        }
        // LARGE_EBOOK_SIZE_KB is 51,200 and the test is strictly greater: with the setting on, a
        // 60,000 KB book on mobile data is refused, while one of exactly 51,200 KB passes this
        // check.
        if (CommonPreference.getInstance().getLargeDownloadByWifiStatus()
                && ebook.getFileSizeInKb() > LARGE_EBOOK_SIZE_KB && !isOnWifi(context)) {
            // The settings button posts OpenSettingEvent; cancel only closes the dialog.
            DialogCreator.createMessage2ButtonDialog(false, screenName, context,
                    context.getString(R.string.dialog_wifi_only_title), context.getString(R.string.dialog_wifi_only_message),
                    context.getString(R.string.dialog_button_settings), context.getString(R.string.dialog_button_cancel),
                    () -> EventBus.getDefault().post(new OpenSettingEvent()));
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as not on Wi-Fi.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Listeners get the stored book when one exists, so the event carries the state LibraryTable
     * just wrote; the passed object is the fallback.
     */
    private static void postProgress(Ebook ebook) {
        Ebook stored = LibraryTable.getEbook(ebook.getId());
        EventBus.getDefault().post(new DownloadingEvent(stored != null ? stored : ebook));
    }

    public void startDownload(Context context, Ebook ebook, String appVersion, String baseUrl) {
        // The table is updated before the event and the service start, so both see the book as
        // started.
        LibraryTable.setDownloadStarted(ebook.getId());
        postProgress(ebook);
        DownloadService.start(context, new int[]{ebook.getId()}, getAppLabel(context), baseUrl, appVersion, OPF_FILE_NAME, false);
    }

    public void startResume(Context context, Ebook ebook, String appVersion, String baseUrl) {
        // Unlike startDownload, only the failed mark is cleared here, before the same service
        // start.
        LibraryTable.clearDownloadFailed(ebook.getId());
        postProgress(ebook);
        DownloadService.start(context, new int[]{ebook.getId()}, getAppLabel(context), baseUrl, appVersion, OPF_FILE_NAME, false);
    }

    /**
     * Restarts the downloads that were running when the app was ended.
     */
    public void continueDownloadBook(Context context, String appVersion, String baseUrl) {
        List<Ebook> ebooks = LibraryTable.getDownloadingEbooks();
        // With nothing left to resume, the service is not started.
        if (ebooks.isEmpty()) return;
        int[] ids = new int[ebooks.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = ebooks.get(i).getId();
        DownloadService.start(context, ids, getAppLabel(context), baseUrl, appVersion, OPF_FILE_NAME, false);
    }

    /**
     * After the user confirms (when showConfirmDialog is set): stops the book's download, deletes
     * its files and resets its download state; the book stays in the library. The callback then
     * receives the book with progress -1 ("left the downloads").
     */
    public void deleteEbook(String screenName, Context context, Ebook ebook, @Nullable GoogleAnalyticManager analytics,
                            EbookDeleteCallback callback, boolean showConfirmDialog) {
        Context appContext = context.getApplicationContext();
        DialogCreator.DialogCallback delete = () -> {
            callback.deleteEbookTriggered();
            // Posted before the delete work is scheduled on the IO thread.
            EventBus.getDefault().post(new CancelDownloadEvent(ebook, false));
            // Falls back to the shared analytics instance when none is passed.
            GoogleAnalyticManager gam = analytics != null ? analytics : GoogleAnalyticManager.getInstance(appContext);
            // Folder deletion, table reset and the analytics event run on an IO thread; the result
            // is observed on the main thread, so the callback can touch views.
            Completable.fromAction(() -> {
                FileUtil.deleteDirectory(FileUtil.getEbookPath(appContext, String.valueOf(ebook.getId())));
                LibraryTable.resetDownload(ebook.getId());
                gam.sendEvent("Download", "delete (" + screenName + ")", ebook.getTitle());
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        // On an error only a log line is written and deleteEbookSuccess is not
                        // called, though deleteEbookTriggered has already run.
                        ebook.resetInfo();
                        ebook.setDownloadProgress(-1);
                        callback.deleteEbookSuccess(ebook);
                    }, throwable -> Timber.e(throwable, "Cannot delete ebook %d", ebook.getId()));
        };
        if (showConfirmDialog) {
            DialogCreator.createMessage2ButtonDialog(false, screenName, context,
                    context.getString(R.string.dialog_delete_download_title),
                    context.getString(R.string.dialog_delete_download_message, ebook.getTitle()),
                    context.getString(R.string.dialog_button_delete), context.getString(R.string.dialog_button_cancel), delete);
        } else {
            // Without confirmation, the delete steps start at once, as if the dialog's delete
            // button had been pressed.
            delete.onClick();
        }
    }
}
