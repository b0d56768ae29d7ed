/*
 * Static helpers for fetching book files over HTTP and for reacting to a lost connection.
 * getEbookFileUrl builds a file's URL, and newCall wraps it in a request with the session headers
 * on one shared OkHttpClient. saveToFile then runs that call synchronously on the calling thread
 * and streams the body to disk. onPauseDownloads works on the library table and the EventBus
 * instead: it cancels every running download, flags those books as failed and announces them.
 */
package com.priviza.rheinwerk_reader.utility.download.util;

import android.text.TextUtils;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.CancelDownloadEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UnableDownloadEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadUtil {

    /**
     * Created lazily by getClient and then reused by every newCall. All requests therefore share
     * one connection pool and the 30 s connect and 60 s read timeouts.
     */
    private static OkHttpClient client;

    private DownloadUtil() {
    }

    /**
     * The connection is gone: stops the running downloads and marks them paused, to be resumed
     * when the device is online again.
     */
    public static void onPauseDownloads() {
        List<Ebook> ebooks = LibraryTable.getDownloadingEbooks();
        // With nothing downloading, neither event is posted.
        if (ebooks.isEmpty()) return;
        // The cancel-all event goes out before the books are flagged. Its ebook is null because it
        // targets every download.
        EventBus.getDefault().post(new CancelDownloadEvent(null, true));
        for (Ebook ebook : ebooks) {
            // Both the stored row and the in-memory object are flagged, so the list sent in the
            // event already carries the failed state.
            LibraryTable.setDownloadFailed(ebook.getId(), true);
            ebook.setDownloadFailed(true);
        }
        EventBus.getDefault().post(new UnableDownloadEvent(UnableDownloadEvent.DownloadErrorType.DISCONNECTED, ebooks));
    }

    /**
     * URL of a book file on the server: &lt;baseUrl&gt;ebooks/{id}/files/{relative path}.
     */
    public static String getEbookFileUrl(String baseUrl, int ebookId, String relativePath) {
        // No separator is added, so baseUrl needs its trailing slash. For example, baseUrl "B/"
        // with id 7 and "searchindex.db" gives "B/ebooks/7/files/searchindex.db".
        return baseUrl + "ebooks/" + ebookId + "/files/" + relativePath;
    }

    /**
     * Synchronized so that concurrent first calls from io threads create only one client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * A request for a file with the session headers; empty values are left out.
     */
    public static Call newCall(String url, String accessToken, String apiKey, String appVersion) {
        Request.Builder builder = new Request.Builder().url(url);
        // The token is sent exactly as given, with no scheme prefix added here.
        if (!TextUtils.isEmpty(accessToken)) builder.header("Authorization", accessToken);
        if (!TextUtils.isEmpty(apiKey)) builder.header("x-api-key", apiKey);
        if (!TextUtils.isEmpty(appVersion)) builder.header("x-app-version", appVersion);
        return getClient().newCall(builder.build());
    }

    /**
     * Runs the call and writes the body to target through a temporary file, so a failed download
     * never leaves a partial file under the target name.
     */
    public static void saveToFile(Call call, File target) throws IOException {
        File parent = target.getParentFile();
        // Missing parent folders are created first, such as the book folder for a book's first
        // file.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // The body goes to the target path plus ".part", for example searchindex.db.part, and only
        // a complete copy is renamed.
        File temp = new File(target.getPath() + ".part");
        try (Response response = call.execute()) {
            // Non-2xx replies become an IOException, which the catch below handles like a network
            // error.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + call.request().url());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // Removes any partial temp file before rethrowing, including after an HTTP error, when
            // the temp file was never created.
            temp.delete();
            throw e;
        }
        if (!temp.renameTo(target)) {
            // If the rename fails, the temp file is dropped too, so no .part file is left behind.
            temp.delete();
            throw new IOException("Cannot write " + target);
        }
    }
}
