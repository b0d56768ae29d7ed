/*
 * Serializable holder of the api key, app version, device id, base URL and book position for a
 * download. Each setter returns the same instance, so values chain, e.g. new
 * DownloadInfo().setmBaseUrl(url).setmBookPosition(3). Being Serializable, it can be put into an
 * Intent extra or a Bundle.
 */
package com.priviza.rheinwerk_reader.mod.models.downloadinfo;

import java.io.Serializable;

/**
 * What the reader needs to fetch and decrypt a book's files; the setters chain.
 */
public class DownloadInfo implements Serializable {

    private String mApiKey;
    private String mAppVersion;
    private String mDeviceId;
    private String mBaseUrl;
    /**
     * Stays 0 when never set.
     */
    private int mBookPosition;

    public DownloadInfo() {
    }

    public String getmApiKey() { return mApiKey; }
    public DownloadInfo setmApiKey(String mApiKey) { this.mApiKey = mApiKey; return this; }
    public String getmAppVersion() { return mAppVersion; }
    public DownloadInfo setmAppVersion(String mAppVersion) { this.mAppVersion = mAppVersion; return this; }
    public String getmDeviceId() { return mDeviceId; }
    public DownloadInfo setmDeviceId(String mDeviceId) { this.mDeviceId = mDeviceId; return this; }
    public String getmBaseUrl() { return mBaseUrl; }
    public DownloadInfo setmBaseUrl(String mBaseUrl) { this.mBaseUrl = mBaseUrl; return this; }
    public int getmBookPosition() { return mBookPosition; }
    public DownloadInfo setmBookPosition(int mBookPosition) { this.mBookPosition = mBookPosition; return this; }
}
