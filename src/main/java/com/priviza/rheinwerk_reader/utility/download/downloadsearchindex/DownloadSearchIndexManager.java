/*
 * Fetches a book's searchindex.db from the server into that book's folder, but only when the file
 * is not already on disk. Both public methods do their work on the RxJava io scheduler. The
 * single-book variant returns to the main thread and finishes by calling the listener. The batch
 * variant walks the downloaded books from LibraryTable and fetches each missing index one after
 * another. Requests carry the given access token and app version plus the API key from
 * DownloadDataManager, and the file is written through DownloadUtil.saveToFile.
 */
package com.priviza.rheinwerk_reader.utility.download.downloadsearchindex;

import android.content.Context;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.DownloadDataManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.util.DownloadUtil;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import java.io.File;
import java.io.IOException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Fetches the full-text search index (searchindex.db in the book folder) of downloaded books.
 */
public class DownloadSearchIndexManager {

    private static final String SEARCH_INDEX_FILE = "searchindex.db";

    private final String baseUrl;

    public interface OnSearchIndexListener {
        void onFinish();
    }

    public DownloadSearchIndexManager(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Whether this file exists is the only test for whether an index still needs fetching.
     */
    private File getIndexFile(Context context, int ebookId) {
        return new File(FileUtil.getEbookPath(context, String.valueOf(ebookId)), SEARCH_INDEX_FILE);
    }

    /**
     * Blocking network call, so callers run it off the main thread. The URL is baseUrl +
     * "ebooks/{id}/files/searchindex.db".
     */
    private void download(Context context, int ebookId, String accessToken, String appVersion) throws IOException {
        DownloadUtil.saveToFile(DownloadUtil.newCall(DownloadUtil.getEbookFileUrl(baseUrl, ebookId, SEARCH_INDEX_FILE),
                accessToken, DownloadDataManager.getInstance().getApiKey(), appVersion), getIndexFile(context, ebookId));
    }

    /**
     * Fetches the index when it is missing and the device is online; the listener runs once on
     * the main thread in every case.
     */
    public void downloadMissingSearchIndexFile(Context context, Ebook ebook, String accessToken, String appVersion,
                                               OnSearchIndexListener listener) {
        Completable.fromAction(() -> {
            // When the device is offline nothing is fetched, and the listener still fires.
            if (!getIndexFile(context, ebook.getId()).exists() && Util.isOnline(context)) {
                download(context, ebook.getId(), accessToken, appVersion);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorComplete(throwable -> {
                    Timber.e(throwable, "No search index for ebook %d", ebook.getId());
                    return true;
                })
                .subscribe(listener::onFinish);
    }

    /**
     * Fetches the missing index of every completely downloaded book; errors are only logged.
     */
    public void downloadMissingSearchIndexFiles(Context context, String accessToken, String appVersion) {
        Completable.fromAction(() -> {
            for (Ebook ebook : LibraryTable.getDownloadedEbooks()) {
                // Books still downloading are skipped, so an index is fetched only for completed
                // books.
                if (DownloadManager.isFinishDownload(ebook.getDownloadProgress()) && !getIndexFile(context, ebook.getId()).exists()) {
                    // Catching per book keeps one failed index from stopping the loop for the
                    // remaining books.
                    try {
                        download(context, ebook.getId(), accessToken, appVersion);
                    } catch (IOException e) {
                        Timber.e(e, "No search index for ebook %d", ebook.getId());
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, Timber::e);
    }
}
