/*
 * Background task that fetches book file URLs one after another with the API credentials and
 * writes each one under savePath. doInBackground maps each URL to its target file through
 * getRelativePath and stops at the first failure. onPostExecute then runs on the main thread,
 * whatever the result.
 */
package com.priviza.rheinwerk_reader.utility.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.priviza.rheinwerk_reader.mod.models.apiinfo.ApiInfo;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;
import com.priviza.rheinwerk_reader.utility.download.util.DownloadUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Downloads book files by URL (&lt;baseUrl&gt;ebooks/{id}/files/{relative path}) into the book folder
 * at their relative path, without changing the book's download progress. When done it posts a
 * DownloadingEvent with the stored book, so the reader can load the files it asked for.
 */
@SuppressWarnings("deprecation")
public class DownloadEbookFileTask extends AsyncTask<String, Integer, String> {

    private static final String FILES_SEGMENT = "/files/";

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final Ebook ebook;
    private final ApiInfo apiInfo;
    private final String savePath;
    private final boolean isFullDownload;

    public DownloadEbookFileTask(Context context, Ebook ebook, ApiInfo apiInfo, String savePath, boolean isFullDownload) {
        // Keeps only the application context, so a running task does not hold an Activity.
        this.context = context.getApplicationContext();
        this.ebook = ebook;
        this.apiInfo = apiInfo;
        this.savePath = savePath;
        this.isFullDownload = isFullDownload;
    }

    /**
     * Plain execute() would queue the task behind every other AsyncTask on one serial thread; the
     * thread pool lets it run alongside them.
     */
    public void executeParallel(String... urls) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    /**
     * Example: ".../ebooks/12/files/OEBPS/ch1.xhtml" gives "OEBPS/ch1.xhtml"; a URL without
     * "/files/" gives its last segment, e.g. "cover.jpg".
     */
    static String getRelativePath(String url) {
        int index = url.indexOf(FILES_SEGMENT);
        return index >= 0 ? url.substring(index + FILES_SEGMENT.length()) : url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Returns the path of the last saved file, null when a file failed.
     */
    @Override
    protected String doInBackground(String... urls) {
        String saved = null;
        for (String url : urls) {
            File target = new File(savePath, getRelativePath(url));
            try {
                // Without a full download, a file already on disk is reused and still counts as
                // saved.
                if (isFullDownload || !target.exists()) {
                    DownloadUtil.saveToFile(DownloadUtil.newCall(url, apiInfo.getAccessToken(), apiInfo.getApiKey(),
                            apiInfo.getAppVersion()), target);
                }
                saved = target.getAbsolutePath();
            } catch (IOException e) {
                Timber.e(e, "Cannot download %s", url);
                // The first failure stops the loop, so later URLs are not fetched; files saved
                // before it stay on disk.
                return null;
            }
        }
        return saved;
    }

    @Override
    protected void onPostExecute(String savedPath) {
        // Prefers the stored book so listeners see its current database state; the passed book is
        // the fallback.
        Ebook stored = LibraryTable.getEbook(ebook.getId());
        EventBus.getDefault().post(new DownloadingEvent(stored != null ? stored : ebook));
    }
}
