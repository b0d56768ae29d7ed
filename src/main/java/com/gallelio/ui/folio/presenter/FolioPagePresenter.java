/*
 * Connects a reader page view to download, highlight and last-read helpers, and each public method
 * passes its work to one of them. A download first asks the view to show loading. It then builds
 * ApiInfo from the DownloadInfo and the stored access token and starts a task that saves into the
 * ebook's path. Highlight deletion and style updates pass a callback that sends the page href and
 * rangy string back to the view so it can redraw that page. The only shared state is the view
 * reference, which may be null, and every call to the view checks it first.
 */
package com.gallelio.ui.folio.presenter;

import android.content.Context;

import com.gallelio.highlight.HighlightManager;
import com.gallelio.lastread.LastReadLocal;
import com.gallelio.lastread.LastReadManager;
import com.gallelio.ui.folio.views.FolioPageView;
import com.gallelio.util.HighlightUtil;
import com.priviza.rheinwerk_reader.mod.models.apiinfo.ApiInfo;
import com.priviza.rheinwerk_reader.mod.models.downloadinfo.DownloadInfo;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead;
import com.priviza.rheinwerk_reader.utility.download.DownloadEbookFileTask;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

public class FolioPagePresenter {

    private FolioPageView mvpView;

    public FolioPagePresenter(FolioPageView mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * API call for download single file
     *
     * @param context
     * @param downloadInfo
     * @param ebook
     * @param downloadUrl
     */
    public void downloadSingleFile(Context context,DownloadInfo downloadInfo,Ebook ebook,String downloadUrl) {
        // Goes through the null-checked helper, so a presenter with a null view still starts the
        // download.
        showLoading();
        DownloadEbookFileTask downloadEbookFileTask;
        // The access token comes from the shared download preferences, while the base URL, API key
        // and app version come from the passed DownloadInfo.
        ApiInfo apiInfo = new ApiInfo(downloadInfo.getmBaseUrl(),
                DownloadPreference.getInstance().getAccessToken(),
                downloadInfo.getmApiKey(),
                downloadInfo.getmAppVersion());
        // The save location is keyed on the ebook's numeric id, turned into a string.
        String savePath = FileUtil.getEbookPath(context, String.valueOf(ebook.getId()));
        downloadEbookFileTask = new DownloadEbookFileTask(context,ebook, apiInfo,savePath,false);
        // The download URL is given when the task is executed, not to its constructor.
        downloadEbookFileTask.executeParallel(downloadUrl);
    }

    /**
     * show loading.
     */
    private void showLoading(){
        if (mvpView!=null){
            mvpView.showLoading();
        }
    }

    /**
     * Create highlight and save in database.
     *
     * @param context
     * @param mEbookId
     * @param rangyString
     * @param epubName
     * @param style
     * @param annotation
     * @param spineIndex
     */
    public void createHighlight(Context context, String mEbookId, String rangyString, String epubName,
                                int style, String annotation, String spineIndex) {
        // A new manager is made on every call, scoped to this ebook id; the presenter keeps no
        // manager between calls.
        HighlightManager mHighlightManager = new HighlightManager(mEbookId);
        mHighlightManager.createHighlight(rangyString, epubName, style,
                annotation, spineIndex);
    }

    /**
     * Delete highlight from database.
     *
     * @param mEbookId
     * @param uniqueId
     */
    public void deleteHighlight(String mEbookId, String uniqueId) {
        // The callback receives the href and rangy string of the affected page and forwards them
        // to the view through the null-checked helper.
        HighlightUtil.deleteNote(mEbookId, uniqueId, (pageHref, rangy) -> FolioPagePresenter.this.reloadRangyOnPage(pageHref, rangy));
    }

    /**
     * When the view is null, the reload request is dropped without any error.
     */
    private void reloadRangyOnPage(String pageHref, String rangy) {
        if (mvpView != null) {
            mvpView.reloadRangyOnPage(pageHref, rangy);
        }
    }

    /**
     * Update highlight in database.
     *
     * @param mEbookId
     * @param uniqueId
     * @param style
     */
    public void updateHighlight(String mEbookId, String uniqueId, String style) {
        HighlightManager mHighlightManager = new HighlightManager(mEbookId);
        mHighlightManager.updateHighlightStyleInDB(uniqueId, style, (pageHref, rangy) -> FolioPagePresenter.this.reloadRangyOnPage(pageHref, rangy));
    }

    /**
     * Create LastRead instance
     *
     * @param context
     * @param lastReadLocal
     * @param lastRead
     * @param downloadInfo
     */
    public LastRead createLastReadInstance(Context context, LastReadLocal lastReadLocal, LastRead lastRead, DownloadInfo downloadInfo) {
        // The manager is looked up by the base URL, so the same DownloadInfo both picks the
        // manager and is passed into the record it builds.
        return LastReadManager.Companion.getInstance(downloadInfo.getmBaseUrl()).createLastReadFromRangy(lastReadLocal, lastRead, downloadInfo);
    }

    public void updateDBAndSyncUp(Context context, LastRead lastRead, DownloadInfo downloadInfo) {
        // The DownloadInfo is used here only to pick the manager by base URL; the LastRead is
        // handed over unchanged.
        LastReadManager.Companion.getInstance(downloadInfo.getmBaseUrl()).createLastReadInDBAndSyncUp(lastRead);
    }
}
