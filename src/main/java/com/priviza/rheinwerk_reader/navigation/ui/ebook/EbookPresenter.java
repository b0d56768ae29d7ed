/*
 * Shared ViewModel logic for ebook list screens: it starts, resumes, aborts and deletes downloads
 * and opens a book in the reader. Outcomes go through the abstract setViewState, which subclasses
 * implement to push an EbookViewState to their view, and some paths also post EventBus events.
 * Opening a book first syncs the last-read position and highlights down, then loads the stored
 * book through FolioUtil and records the open time for sorting. Dependencies arrive by field
 * injection and must be in place before any method runs.
 */
package com.priviza.rheinwerk_reader.navigation.ui.ebook;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.gallelio.lastread.LastReadManager;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.downloadinfo.DownloadInfo;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.foliosupport.FolioUtil;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncDownHighlightManager;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchPresenter;
import com.priviza.rheinwerk_reader.utility.UtilityApp;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.downloadsearchindex.DownloadSearchIndexManager;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookDetailEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookUIEvent;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class EbookPresenter extends ViewModel {

    @Inject
    DataManager dataManager;

    @Inject
    AppMode appMode;

    @Inject
    AppInfo appInfo;

    @Inject
    SyncDownHighlightManager syncDownHighlightManager;

    @Inject
    protected GoogleAnalyticManager googleAnalyticManager;

    /**
     * Taken from the DownloadManager singleton rather than injected.
     */
    protected DownloadManager downloadManager = DownloadManager.getInstance();

    private boolean isSearchPresenter() {
        return this instanceof SearchPresenter;
    }

    /**
     * The callback shows loading once deletion starts. On success it posts a UI event and a detail
     * event for the book and tells the view to drop the book by its id.
     */
    void deleteEbook(String screenName, Context context, Ebook ebook) {
        DownloadManager.EbookDeleteCallback ebookDeleteCallback = new DownloadManager.EbookDeleteCallback() {
            @Override
            public void deleteEbookSuccess(Ebook ebook) {
                EventBus.getDefault().post(new UpdateBookUIEvent(-1, ebook));
                EventBus.getDefault().post(new UpdateBookDetailEvent(ebook));
                setViewState(new EbookViewState.UpdateEbookListAfterDeleted(ebook.getId()));
            }
            @Override
            public void deleteEbookTriggered() {
                showLoading();
            }
        };
        downloadManager.deleteEbook(screenName, context, ebook, googleAnalyticManager, ebookDeleteCallback, true);
    }

    void resumeEbook(Context context, Ebook ebook) {
        // Offline, the resume is refused with the Offline state. Online, the download continues
        // against the current endpoint and app version.
        if (!Util.isOnline(context)) {
            setViewState(EbookViewState.Offline.INSTANCE);
        } else {
            String baseUrl = appMode.getEndPointUrl();
            downloadManager.startResume(context, ebook, appInfo.getAppVersion(), baseUrl);
        }
    }

    /**
     * The guard is inverted: loading shows only when condition is false, so showLoading(true) does
     * nothing.
     */
    protected void showLoading(boolean condition) {
        if (condition) return;
        showLoading();
    }

    protected void showLoading() {
        setViewState(EbookViewState.Loading.INSTANCE);
    }

    protected abstract void setViewState(EbookViewState viewState);


    private void downloadEbook(Context context, Ebook ebook) {
        String baseUrl = appMode.getEndPointUrl();
        downloadManager.startDownload(context, ebook, appInfo.getAppVersion(), baseUrl);
    }

    private void startDownloadEbook(Context context, Ebook ebook) {
        // Only a SearchPresenter posts this UI event before downloading; other subclasses go
        // straight to the download.
        if (isSearchPresenter()) {
            EventBus.getDefault().post(new UpdateBookUIEvent(-1, ebook));
        }
        downloadEbook(context, ebook);
    }

    /**
     * There are three cases by stored state. A recorded download that failed yields the
     * Interrupted state. A recorded download that has not failed is aborted by deleting it. With
     * no record, a fresh download starts.
     */
    public void handleClickOnDownloadingView(String screenName, Context context, Ebook ebook) {
        if (dataManager.checkEbookDownload(ebook.getId())) {
            if (dataManager.checkDownloadFailed(ebook.getId())) {
                handlePausedDownload(ebook);
            } else {
                handleAbortDownload(screenName, context, ebook);
            }
        } else {
            startDownloadEbook(context, ebook);
        }
    }

    private void handleAbortDownload(String screenName, Context context, Ebook ebook) {
        deleteEbook(screenName, context, ebook);
    }

    private void handlePausedDownload(Ebook ebook) {
        setViewState(new EbookViewState.Interrupted(ebook));
    }


    public void openEbook(FragmentActivity activity, Ebook ebook, int position) {
        // Loading stays on until startOpenBook's sync succeeds or fails and sets StopLoading; the
        // Offline branch replaces it directly.
        showLoading();
        // A fully downloaded book (progress 100 or more) first fetches any missing search index,
        // then opens with isOnline false. A partial book opens with isOnline true when online, or
        // when offline with hasDownload true; otherwise the view gets Offline.
        if (ebook.getDownloadProgress() >= 100) {
            downloadSearchIndexFileIfNotExist(activity, ebook, position, dataManager.getAccessToken());
        } else {
            if (!Util.isOnline(activity)) {
                if (ebook.hasDownload()) {
                    startOpenBook(activity, ebook, position, true);
                } else {
                    setViewState(EbookViewState.Offline.INSTANCE);
                }
            } else {
                startOpenBook(activity, ebook, position, true);
            }
        }
    }

    private void downloadSearchIndexFileIfNotExist(FragmentActivity activity, Ebook ebook, int position, String accessToken) {
        DownloadSearchIndexManager downloadSearchIndexManager = new DownloadSearchIndexManager(appMode.getEndPointUrl());
        // The book opens from this callback once the index step ends. The application context is
        // passed here, not the activity.
        downloadSearchIndexManager.downloadMissingSearchIndexFile(UtilityApp.getContext(), ebook, accessToken, appInfo.getAppVersion(),() -> {
            Timber.d("downloadSearchIndexFileIfNotExist>>>");
            startOpenBook(activity, ebook, position, false);
        });
    }

    @SuppressLint("CheckResult")
    private void startOpenBook(FragmentActivity activity, Ebook ebook, int position, boolean isOnline) {
        LastReadManager lastReadManager = LastReadManager.Companion.getInstance(appMode.getEndPointUrl());
        // zip waits for both syncs and ignores their values. The work runs on the IO scheduler and
        // the results come back on the main thread. The book loads whether the syncs succeed or
        // fail, so a failed sync only adds a log line.
        Single.zip(
                lastReadManager.syncDown(ebook),
                syncDownHighlightManager.syncDown(),
                (unit, highLightList) -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    loadBook(ebook, position, activity, isOnline);
                    setViewState(EbookViewState.StopLoading.INSTANCE);
                }, throwable -> {
                    loadBook(ebook, position, activity, isOnline);
                    Timber.e(throwable, "Cannot sync down lasread or highlight for %s", ebook.getTitle());
                    setViewState(EbookViewState.StopLoading.INSTANCE);
                });
    }

    private void loadBook(Ebook ebook, int position, FragmentActivity activity, boolean isOnline) {
        // Reloads the ebook from LibraryTable by id, so the reader gets the stored record rather
        // than the object the caller passed.
        Ebook mEbook = LibraryTable.getEbook(ebook.getId());

        String mBaseUrl = appMode.getEndPointUrl();

        // Reader request details: API key, app version, device id, endpoint URL and the book's
        // list position.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setmApiKey(dataManager.getApiKey())
                .setmAppVersion(appInfo.getAppVersion())
                .setmDeviceId(appInfo.getDeviceId())
                .setmBaseUrl(mBaseUrl).setmBookPosition(position);

        FolioUtil.loadEbook(activity, mEbook, downloadInfo, isOnline);
        saveLastReadTimeForSorting(ebook);
    }

    private void saveLastReadTimeForSorting(Ebook ebook) {
        // Writes the current UTC time in milliseconds on IO threads without waiting for the
        // result; books are ordered by last read from this value.
        dataManager.createLastRead(ebook.getId(), ebook.getTitle(), DateUtil.getCurrentUTCTimeInMilliSeconds())
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public void reloadAfterDownloadFinished(int ebookId) {
        // Unknown ids are ignored; a found book goes to the view as UpdateEbookAfterDownload.
        Ebook reloadEbook = dataManager.getEbookById(ebookId);
        if (reloadEbook != null) {
            setViewState(new EbookViewState.UpdateEbookAfterDownload(reloadEbook));
        }
    }
}
