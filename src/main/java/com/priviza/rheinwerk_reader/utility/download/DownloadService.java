/*
 * Runs book downloads as a started foreground service on a single background thread, one book
 * after another. onStartCommand gathers ids, either from the intent or from the books LibraryTable
 * marks for resuming after a lost connection. It registers each id in activeBooks with a fresh
 * token and counts it in pendingTasks. Each finished task hands back to the main thread, where the
 * service stops once the count reaches zero. Cancel events arrive on the main thread: they remove
 * books from activeBooks, which the download loop checks between files, and abort the HTTP call
 * held in currentCall.
 */
package com.priviza.rheinwerk_reader.utility.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Xml;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.R;
import com.priviza.rheinwerk_reader.utility.download.datamanager.DownloadDataManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.CancelDownloadEvent;
import com.priviza.rheinwerk_reader.utility.download.events.DestroyDownloadServiceEvent;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;
import com.priviza.rheinwerk_reader.utility.download.events.OnDownloadInterruptedBookEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UnableDownloadEvent;
import com.priviza.rheinwerk_reader.utility.download.util.DownloadUtil;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import timber.log.Timber;

/**
 * Downloads books one at a time in the foreground: the package document, every file it lists
 * and the search index, into the book's folder. Files already there are kept, so a download
 * resumes where it stopped. Progress goes to LibraryTable and out as DownloadingEvent.
 */
public class DownloadService extends Service {

    /**
     * Intent extra keys: start writes them and onStartCommand reads them back.
     */
    private static final String EXTRA_EBOOK_IDS = "EXTRA_EBOOK_IDS";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_BASE_URL = "EXTRA_BASE_URL";
    private static final String EXTRA_APP_VERSION = "EXTRA_APP_VERSION";
    private static final String EXTRA_OPF_FILE_NAME = "EXTRA_OPF_FILE_NAME";
    private static final String EXTRA_RESUME_FROM_NETWORK = "EXTRA_RESUME_FROM_NETWORK";
    /**
     * Name of the search index file, fetched after the manifest files into the same book folder.
     */
    private static final String SEARCH_INDEX_FILE = "searchindex.db";
    private static final String CHANNEL_ID = "downloads";
    /**
     * One id for the whole service, so every startInForeground call replaces the same notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 4711;

    /**
     * A single thread runs the queued downloads in submission order, so fetch never has more than
     * one call running and currentCall names it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries task completion and notification updates back to the main thread, where pendingTasks
     * is kept.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Books queued or running, each with the token of its task; a book is cancelled by removing it. */
    private final ConcurrentHashMap<Integer, Object> activeBooks = new ConcurrentHashMap<>();
    /**
     * The HTTP call now running, set by fetch on the download thread and read by the cancel
     * handlers on the main thread, hence volatile.
     */
    private volatile Call currentCall;
    /**
     * Book the download thread last started; a single-book cancel aborts currentCall only when
     * this id matches.
     */
    private volatile int currentEbookId;
    /**
     * Tasks queued and not yet reported done; read and written on the main thread alone, through
     * onStartCommand, onTaskDone, stop and the progress post.
     */
    private int pendingTasks;
    /**
     * Notification title from the latest non-null start intent; getStringExtra yields null when
     * the extra is absent.
     */
    private String notificationTitle;

    /**
     * Passes no ids. With isResumeFromNetwork true, onStartCommand queues the books marked for
     * resuming. With false, nothing is queued and the service stops again unless earlier tasks are
     * pending.
     */
    public static void startResumeDownloadService(Context context, String notificationTitle, String baseUrl,
                                                  String appVersion, String opfFileName, boolean isResumeFromNetwork) {
        start(context, new int[0], notificationTitle, baseUrl, appVersion, opfFileName, isResumeFromNetwork);
    }

    /**
     * startForegroundService obliges the service to call startForeground soon; onStartCommand does
     * so on every start, even when nothing is queued.
     */
    static void start(Context context, int[] ebookIds, String notificationTitle, String baseUrl, String appVersion,
                      String opfFileName, boolean isResumeFromNetwork) {
        Intent intent = new Intent(context, DownloadService.class)
                .putExtra(EXTRA_EBOOK_IDS, ebookIds)
                .putExtra(EXTRA_TITLE, notificationTitle)
                .putExtra(EXTRA_BASE_URL, baseUrl)
                .putExtra(EXTRA_APP_VERSION, appVersion)
                .putExtra(EXTRA_OPF_FILE_NAME, opfFileName)
                .putExtra(EXTRA_RESUME_FROM_NETWORK, isResumeFromNetwork);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Receives cancel and destroy events on the main thread until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Notification channels exist from Android 8.0; on older versions NotificationCompat
        // ignores the channel id on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.download_notification_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent no title is set and nothing is queued. The foreground call below
        // still runs, and the service stops if no earlier task is pending.
        if (intent != null) {
            notificationTitle = intent.getStringExtra(EXTRA_TITLE);
        }
        Ebook first = null;
        if (intent != null) {
            String baseUrl = intent.getStringExtra(EXTRA_BASE_URL);
            String appVersion = intent.getStringExtra(EXTRA_APP_VERSION);
            String opfFileName = intent.getStringExtra(EXTRA_OPF_FILE_NAME);
            List<Integer> ids = new ArrayList<>();
            // Resume mode ignores EXTRA_EBOOK_IDS. Each resumable book has its failed and resume
            // flags cleared before queuing, so it reads as running again.
            if (intent.getBooleanExtra(EXTRA_RESUME_FROM_NETWORK, false)) {
                for (Ebook ebook : LibraryTable.getEbooksNeedToResumeFromNetwork()) {
                    LibraryTable.clearDownloadFailed(ebook.getId());
                    ids.add(ebook.getId());
                }
            } else {
                int[] extraIds = intent.getIntArrayExtra(EXTRA_EBOOK_IDS);
                if (extraIds != null) for (int id : extraIds) ids.add(id);
            }
            // putIfAbsent skips a book that is already queued or running, so it is never
            // downloaded twice at once. The new token marks this task: after a cancel and a
            // restart, the old task sees a different object in the map and stops.
            for (int id : ids) {
                Object token = new Object();
                if (activeBooks.putIfAbsent(id, token) == null) {
                    pendingTasks++;
                    executor.execute(() -> {
                        try {
                            download(id, token, baseUrl, appVersion, opfFileName);
                        } finally {
                            // The two-argument remove deletes the entry only while it still holds
                            // this task's token, so a newer task queued for the same book after a
                            // cancel keeps its entry.
                            activeBooks.remove(id, token);
                            // pendingTasks belongs to the main thread, so the completion is
                            // counted there.
                            mainHandler.post(this::onTaskDone);
                        }
                    });
                }
            }
        }
        // Runs on every start, as startForegroundService requires; progress 0 shows the waiting
        // text until the first publishProgress.
        startInForeground(getString(R.string.download_notification_waiting), 0);
        // If every id was already active, nothing new is queued, but earlier tasks keep
        // pendingTasks above zero and the service keeps running.
        if (pendingTasks == 0) stop();
        return START_NOT_STICKY;
    }

    private void onTaskDone() {
        pendingTasks--;
        // stop sets the counter to 0, so tasks that finish after a forced stop drive it negative;
        // the <= check still treats that as stopped.
        if (pendingTasks <= 0) stop();
    }

    private void stop() {
        // With the count at zero, later progress posts no longer rebuild the notification that
        // stopForeground(true) removes.
        pendingTasks = 0;
        stopForeground(true);
        stopSelf();
    }

    /**
     * Calling startForeground again with the same id only updates the shown notification; max 100
     * makes progress a percentage.
     */
    private void startInForeground(String text, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(notificationTitle)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, progress, false);
        // From Android 10 the foreground service type is given explicitly, data sync for these
        // downloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    private boolean isCancelled(int ebookId, Object token) {
        // Identity comparison: the book counts as cancelled when its entry is gone or holds
        // another task's token.
        return activeBooks.get(ebookId) != token;
    }

    private void fetch(String url, File target, String appVersion) throws IOException {
        Call call = DownloadUtil.newCall(url, DownloadPreference.getInstance().getAccessToken(),
                DownloadDataManager.getInstance().getApiKey(), appVersion);
        // Published before the request runs, so a cancel arriving during saveToFile can abort it;
        // cleared in finally so a cancel between files finds no call.
        currentCall = call;
        try {
            DownloadUtil.saveToFile(call, target);
        } finally {
            currentCall = null;
        }
    }

    /**
     * Runs on the download thread. A cancelled book, or one whose download was deleted before it
     * was taken, stops without writing to the table.
     */
    private void download(int ebookId, Object token, String baseUrl, String appVersion, String opfName) {
        Ebook ebook = LibraryTable.getEbook(ebookId);
        if (ebook == null || !ebook.hasDownload() || isCancelled(ebookId, token)) return;
        // Set before the first fetch so a single-book cancel can match the running call to this
        // book.
        currentEbookId = ebookId;
        File folder = new File(FileUtil.getEbookPath(this, String.valueOf(ebookId)));
        try {
            if (!folder.exists() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
            // Compares bytes: a book of 2048 KB needs at least 2,097,152 usable bytes in its
            // folder.
            if (folder.getUsableSpace() < ebook.getFileSizeInKb() * 1024) {
                throw new NoSpaceException();
            }
            File opf = new File(folder, opfName);
            // Files already on disk are not fetched again, which lets a restarted download
            // continue where it stopped.
            if (!opf.exists()) fetch(DownloadUtil.getEbookFileUrl(baseUrl, ebookId, opfName), opf, appVersion);
            List<String> files = readManifest(opf, opfName);
            // The package document counts as the first of total steps. With 9 manifest files,
            // total is 10, and after the third file done is 4 and progress 40. The cap of 99
            // leaves 100 for the end, after the search index.
            int done = 1;
            int total = files.size() + 1;
            for (String path : files) {
                // Checked before each file; a fetch already running is stopped by call.cancel
                // instead.
                if (isCancelled(ebookId, token)) return;
                File file = new File(folder, path);
                if (!file.exists()) fetch(DownloadUtil.getEbookFileUrl(baseUrl, ebookId, path), file, appVersion);
                done++;
                publishProgress(ebookId, token, ebook.getTitle(), Math.min(99, done * 100 / total));
            }
            // Not part of the progress count: the last manifest file already shows 99.
            File searchIndex = new File(folder, SEARCH_INDEX_FILE);
            try {
                if (!searchIndex.exists()) {
                    fetch(DownloadUtil.getEbookFileUrl(baseUrl, ebookId, SEARCH_INDEX_FILE), searchIndex, appVersion);
                }
            } catch (IOException e) {
                // The reader fetches a missing search index again before opening the book.
                Timber.w(e, "No search index for ebook %d", ebookId);
            }
            // A cancel during the index fetch ends the book here without publishing 100.
            if (isCancelled(ebookId, token)) return;
            publishProgress(ebookId, token, ebook.getTitle(), 100);
        } catch (IOException | XmlPullParserException e) {
            // Cancelling a call makes it throw IOException; this check keeps a cancelled book from
            // being marked failed.
            if (isCancelled(ebookId, token)) return;
            Timber.e(e, "Download of ebook %d failed", ebookId);
            // Out of space: failed, not resumable. Offline: failed with the resume flag, so
            // startResumeDownloadService picks it up later. Any other error: failed without
            // resume, plus an interrupted event.
            if (isNoSpace(e)) {
                LibraryTable.setDownloadFailed(ebookId, false);
                EventBus.getDefault().post(new UnableDownloadEvent(UnableDownloadEvent.DownloadErrorType.NOT_ENOUGH_SPACE,
                        Collections.singletonList(LibraryTable.getEbook(ebookId))));
            } else if (!Util.isOnline(this)) {
                LibraryTable.setDownloadFailed(ebookId, true);
                EventBus.getDefault().post(new UnableDownloadEvent(UnableDownloadEvent.DownloadErrorType.DISCONNECTED,
                        Collections.singletonList(LibraryTable.getEbook(ebookId))));
            } else {
                LibraryTable.setDownloadFailed(ebookId, false);
                EventBus.getDefault().post(new OnDownloadInterruptedBookEvent(LibraryTable.getEbook(ebookId)));
            }
            // The book's download views show it paused.
            Ebook failed = LibraryTable.getEbook(ebookId);
            if (failed != null) EventBus.getDefault().post(new DownloadingEvent(failed));
        }
    }

    /**
     * Thrown by the free-space check so isNoSpace recognizes it without reading a message.
     */
    private static class NoSpaceException extends IOException {
    }

    private static boolean isNoSpace(Throwable e) {
        // The message test also catches write errors carrying the ENOSPC error name, for a disk
        // that fills up during a fetch.
        return e instanceof NoSpaceException || (e.getMessage() != null && e.getMessage().contains("ENOSPC"));
    }

    private void publishProgress(int ebookId, Object token, String title, int progress) {
        // Skips cancelled books, so a late step neither writes progress nor posts an event for
        // them.
        if (isCancelled(ebookId, token)) return;
        LibraryTable.updateDownloadProgress(ebookId, progress);
        Ebook ebook = LibraryTable.getEbook(ebookId);
        if (ebook != null) EventBus.getDefault().post(new DownloadingEvent(ebook));
        mainHandler.post(() -> {
            // The check skips the update once stop has run, so a late post does not bring the
            // notification back.
            if (pendingTasks > 0) startInForeground(getString(R.string.download_notification_text, title, progress), progress);
        });
    }

    /**
     * The files listed in the manifest of the package document, as paths relative to the book
     * folder (hrefs are relative to the package document).
     */
    private static List<String> readManifest(File opf, String opfName) throws IOException, XmlPullParserException {
        // For opfName "OEBPS/content.opf" the prefix is "OEBPS/", so href "text/ch1.xhtml" becomes
        // "OEBPS/text/ch1.xhtml"; a name without a slash gives "".
        String prefix = opfName.contains("/") ? opfName.substring(0, opfName.lastIndexOf('/') + 1) : "";
        List<String> files = new ArrayList<>();
        try (InputStream in = new FileInputStream(opf)) {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getName returns the local name "item" even for prefixed
            // elements, and getAttributeValue(null, "href") matches the unprefixed attribute.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Every element named item counts, wherever it sits; a repeated href is kept once,
                // at its first position.
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String href = parser.getAttributeValue(null, "href");
                    if (href != null && !files.contains(prefix + href)) files.add(prefix + href);
                }
            }
        }
        return files;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelDownloadEvent(CancelDownloadEvent event) {
        if (event.isCancelAll()) {
            // Emptying the map makes every queued task return at its first check, and the running
            // one at its next.
            activeBooks.clear();
            Call call = currentCall;
            if (call != null) call.cancel();
        } else if (event.getEbook() != null) {
            int ebookId = event.getEbook().getId();
            // A queued book just finds its entry missing when its turn comes; the running call is
            // aborted only when it belongs to this book.
            activeBooks.remove(ebookId);
            Call call = currentCall;
            if (call != null && currentEbookId == ebookId) call.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestroyDownloadServiceEvent(DestroyDownloadServiceEvent event) {
        // Cancels everything, then stops at once without waiting for the queued tasks to report
        // back.
        onCancelDownloadEvent(new CancelDownloadEvent(null, true));
        stop();
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps events from reaching a destroyed service. shutdownNow then
        // drops queued tasks and interrupts the running one.
        EventBus.getDefault().unregister(this);
        activeBooks.clear();
        Call call = currentCall;
        if (call != null) call.cancel();
        executor.shutdownNow();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: binding returns no interface.
        return null;
    }
}
