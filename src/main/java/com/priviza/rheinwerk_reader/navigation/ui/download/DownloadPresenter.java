/*
 * Loads the downloaded ebooks from the database and publishes them to the downloads screen through
 * one LiveData. The query runs on an io thread and its result is delivered on the main thread,
 * then wrapped as a Data state. States that the inherited EbookPresenter emits through
 * setViewState go into the same LiveData as WrappedEbookState, so the view observes a single
 * stream. The injected fields are filled in the constructor, and loadEbooks must not run before
 * that. Each query subscription is added to the injected CompositeDisposable.
 */
package com.priviza.rheinwerk_reader.navigation.ui.download;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class DownloadPresenter extends EbookPresenter {

    @Inject
    EbookService ebookService;

    @Inject
    DataManager dataManager;

    @Inject
    CompositeDisposable compositeSubscription;

    private final MutableLiveData<DownloadViewState> downloadViewState = new MutableLiveData<>();

    public DownloadPresenter() {
        App.getAppComponent().inject(this);
    }

    @Override
    protected void setViewState(EbookViewState viewState) {
        // Every state the base presenter emits is wrapped, so the fragment gets base states and
        // list data from one LiveData.
        downloadViewState.setValue(new DownloadViewState.WrappedEbookState(viewState));
    }

    public LiveData<DownloadViewState> getViewStateLiveData() {
        return downloadViewState;
    }

    public void loadEbooks(boolean showLoading) {
        // The flag is passed to the inherited showLoading before the query starts, so a loading
        // state can reach the view ahead of the data.
        showLoading(showLoading);
        loadEbooksFromDatabase();
    }

    private void loadEbooksFromDatabase() {
        // subscribeOn keeps the database read off the main thread. observeOn moves the result back
        // to it, which setValue requires.
        Disposable syncData = ebookService.getDownloadedEbooksFromDatabase()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::handleEbooks,
                        this::handleError
                );
        // The subscription is kept in the shared composite so it can be disposed along with the
        // presenter's other subscriptions.
        compositeSubscription.add(syncData);
    }

    private void handleEbooks(List<Ebook> ebooks) {
        setData(ebooks);
    }

    private void handleError(Throwable error) {
        // On failure only StopLoading is emitted and the error is logged at debug level, so the
        // list already shown stays as it was.
        setViewState(EbookViewState.StopLoading.INSTANCE);
        Timber.d("error: >>>%s", error.getLocalizedMessage());
    }

    private void setData(List<Ebook> downloadBook) {
        downloadViewState.setValue(new DownloadViewState.Data(downloadBook));
    }
}
