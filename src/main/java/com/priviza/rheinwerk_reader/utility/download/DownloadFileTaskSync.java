package com.priviza.rheinwerk_reader.utility.download;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.utility.download.util.DownloadUtil;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Blocking download of single files (e.g. the service pages) into one folder.
 */
public class DownloadFileTaskSync {

    public static final String ERROR_DOWNLOAD_FILE = "error_download_file";

    private final String accessToken;
    private final String folderPath;
    private final String appVersion;

    public DownloadFileTaskSync(String accessToken, String folderPath, String appVersion) {
        this.accessToken = accessToken;
        this.folderPath = folderPath;
        this.appVersion = appVersion;
    }

    /**
     * Saves the file as folderPath/fileName and returns its path, or "error_download_file"; a
     * failure keeps the file saved before.
     */
    public String downloadSingleFile(String url, String fileName) {
        File target = new File(folderPath, fileName);
        try {
            DownloadUtil.saveToFile(DownloadUtil.newCall(ApiClient.serverUrl(url), accessToken, null, appVersion), target);
            return target.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            Timber.e(e, "Cannot download %s", url);
            return ERROR_DOWNLOAD_FILE;
        }
    }
}
