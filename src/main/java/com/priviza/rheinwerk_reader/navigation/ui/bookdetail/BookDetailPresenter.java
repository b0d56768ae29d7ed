/*
 * Turns taps on the book detail page's download and favorite controls into download-manager calls
 * and into view states on one LiveData. The constructor fills the injected fields through the app
 * component, so they are set before any handler runs. handleClickOnDownloadingView picks one
 * outcome per tap from the download count, the connection and the stored failure flag. deleteEbook
 * and resumeEbook carry out the follow-up actions, and deletions and favorite changes are also
 * posted on the default EventBus.
 */
package com.priviza.rheinwerk_reader.navigation.ui.bookdetail;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryChangeEvent;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookUIEvent;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Download and favorite actions of the book detail page, with the same rules as the book lists.
 * The download view follows the progress by itself.
 */
public class BookDetailPresenter extends ViewModel {

    /**
     * Screen name passed to the download manager's permission check and delete call.
     */
    private static final String SCREEN_NAME = "Product-Page";

    @Inject
    DataManager dataManager;
    @Inject
    AppMode appMode;
    @Inject
    AppInfo appInfo;

    /**
     * Values are set with setValue, so every handler that emits must run on the main thread. Each
     * new state replaces the last one.
     */
    private final MutableLiveData<BookDetailViewState> viewState = new MutableLiveData<>();

    public BookDetailPresenter() {
        App.getAppComponent().inject(this);
    }

    public LiveData<BookDetailViewState> getViewStateLiveData() {
        return viewState;
    }

    public void handleClickOnDownloadingView(Activity activity, Ebook ebook, int position) {
        boolean isDownload = dataManager.checkEbookDownload(ebook.getId());
        // The cap of 20 only blocks starting a new download. With 20 books stored, a tap on a book
        // not yet downloaded emits MaximumDownloadsReached, but a tap on a downloaded book still
        // reaches the delete branch.
        if (!isDownload && dataManager.getDownloadedEbooksCount() >= 20) {
            viewState.setValue(BookDetailViewState.MaximumDownloadsReached.INSTANCE);
        } else if (!isDownload && !Util.isOnline(activity)) {
            viewState.setValue(BookDetailViewState.Offline.INSTANCE);
        } else if (isDownload && dataManager.checkDownloadFailed(ebook.getId())) {
            viewState.setValue(new BookDetailViewState.Interrupted(ebook, position));
        } else if (isDownload) {
            deleteEbook(activity, ebook, position);
        } else if (DownloadManager.getInstance().hasPermissionDownload(SCREEN_NAME, activity, ebook)) {
            DownloadManager.getInstance().startDownload(activity, ebook, appInfo.getAppVersion(), appMode.getEndPointUrl());
            // The stored library row is preferred as the new current book. If none exists yet, the
            // tapped ebook is used.
            Ebook stored = LibraryTable.getEbook(ebook.getId());
            viewState.setValue(new BookDetailViewState.SetCurrentBook(stored != null ? stored : ebook));
        }
    }

    public void deleteEbook(Context context, Ebook ebook, int position) {
        DownloadManager.getInstance().deleteEbook(SCREEN_NAME, context, ebook, null, new DownloadManager.EbookDeleteCallback() {
            @Override
            public void deleteEbookSuccess(Ebook deleted) {
                viewState.setValue(new BookDetailViewState.UpdateDetailUIAfterDelete(deleted));
                // The position travels with the event so that a listening list can refresh that
                // row.
                EventBus.getDefault().post(new UpdateBookUIEvent(position, deleted));
            }

            @Override
            public void deleteEbookTriggered() {
            }
        }, true);
    }

    /**
     * Unlike the tap handler, resuming checks only the connection. When online, it restarts
     * through startResume with the same app version and endpoint as a fresh download.
     */
    public void resumeEbook(Context context, Ebook ebook) {
        if (!Util.isOnline(context)) {
            viewState.setValue(BookDetailViewState.Offline.INSTANCE);
        } else {
            DownloadManager.getInstance().startResume(context, ebook, appInfo.getAppVersion(), appMode.getEndPointUrl());
        }
    }

    /**
     * No state changes here; the change is left to subscribers of FavoriteEntryChangeEvent on the
     * default bus.
     */
    public void handleFavorite(Ebook ebook) {
        EventBus.getDefault().post(new FavoriteEntryChangeEvent(ebook));
    }
}
