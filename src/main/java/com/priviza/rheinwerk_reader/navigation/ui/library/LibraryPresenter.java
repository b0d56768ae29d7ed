/*
 * Presents the user's ebook library through one LiveData of LibraryViewState values. A refresh
 * first authenticates with the stored user name and password. On success or offline it syncs with
 * the server, then either reports expired subscriptions or loads the library ebooks from the local
 * database. Every failure path falls back to the cached database list and then publishes an error
 * status code. States produced by the EbookPresenter parent reach the same LiveData, wrapped.
 */
package com.priviza.rheinwerk_reader.navigation.ui.library;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SynDataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginManager;
import com.priviza.rheinwerk_reader.navigation.util.SpeedLogger;
import com.priviza.rheinwerk_reader.utility.utils.NetworkErrorUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class LibraryPresenter extends EbookPresenter {
    /**
     * Only stream the view observes; setValue must run on the main thread, so every path that
     * writes here must already be on it.
     */
    private final MutableLiveData<LibraryViewState> viewState = new MutableLiveData<>();
    @Inject DataManager dataManager;
    @Inject AppInfo appInfo;
    /**
     * Holds the database subscriptions started by reloadEbook so their owner can dispose them
     * together.
     */
    @Inject CompositeDisposable compositeSubscription;
    @Inject EbookService ebookService;

    public LibraryPresenter() {
        // Fills the @Inject fields; any method called before this line would see them as null.
        App.getAppComponent().inject(this);
    }

    @Override
    protected void setViewState(EbookViewState state) {
        // Wraps the parent's states so the view needs a single observer for parent and library
        // states alike.
        viewState.setValue(new LibraryViewState.WrappedEbookState(state));
    }

    public LiveData<LibraryViewState> getViewStateLiveData() {
        return viewState;
    }

    void pullToRefreshData(final boolean pullToRefresh) {
        // The flag lets showLoading tell a pull-to-refresh gesture from a plain reload; it is
        // passed on unchanged to reloadEbook.
        showLoading(pullToRefresh);
        final LoginManager loginManager = new LoginManager();
        String userName = dataManager.getUserName();
        String password = dataManager.getPassword();
        UserCredential credential = new UserCredential(userName, password, appInfo);
        loginManager.authenticate(credential, new LoginManager.LoginCallback() {
            @Override
            public void loginSuccess(AuthToken authToken) {
                syncData(pullToRefresh);
            }

            @Override
            public void loginError(Throwable errorMessage) {
                handleError(errorMessage);
            }

            @Override
            public void loginOffline() {
                syncData(pullToRefresh);
            }
        });
    }

    private void syncData(final boolean pullToRefresh) {
        // A non-empty result from the sync means at least one subscription has expired; only an
        // empty list goes on to the database reload.
        SynDataManager synDataManager = new SynDataManager(true);
        synDataManager.syncDataFromServer(new SynDataManager.SynDataManagerCallback() {
            @Override
            public void onSuccess(List<Subscription> subscriptionList) {
                //check list subscription
                if (subscriptionList.size() > 0) {
                    // has expired ebook
                    viewState.setValue(new LibraryViewState.SubscriptionExpired(subscriptionList));
                } else {
                    //no subscription
                    reloadEbook(pullToRefresh);
                }
            }

            @Override
            public void onError(Throwable error) {
                handleError(error);
            }
        });
    }

    /**
     * Public, so callers can reload from the database directly without the login and sync steps.
     */
    public void reloadEbook(boolean pullToRefresh) {
        showLoading(pullToRefresh);
        SpeedLogger.start("reloadEbook");
        // The query runs on the io scheduler and its result is delivered on the main thread, as
        // the LiveData setValue calls in the handlers require.
        Disposable subscription = ebookService.getLibraryEbooksFromDatabase()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::reloadFromDatabaseSuccess, this::reloadFromDatabaseFail);

        // Tracked so a pending query can be disposed with the presenter.
        compositeSubscription.add(subscription);
    }

    private void reloadFromDatabaseFail(Throwable err) {
        handleError(err);
    }

    private void reloadFromDatabaseSuccess(List<Ebook> ebooks) {
        Timber.d("reloadFromDatabaseSuccess: %s", ebooks.size());
        setData(ebooks);
        SpeedLogger.end("reloadEbook");
    }

    private void handleError(Throwable error) {
        // Reads the database synchronously on the calling thread, so the observer gets the cached
        // list first and the error state right after.
        setData(ebookService.getLibraryEbookFromDatabase());
        // Maps the throwable to an int status code that the Error state carries for the view.
        int msg = NetworkErrorUtil.ConvertErrorMessageToStatusCode(error);
        viewState.setValue(new LibraryViewState.Error(msg));
    }

    private void setData(List<Ebook> ebooks) {
        viewState.setValue(new LibraryViewState.Data(ebooks));
    }
}
