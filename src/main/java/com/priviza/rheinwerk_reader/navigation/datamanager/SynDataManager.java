/*
 * Runs the full data sync with the server as one chain of steps, each starting the next only on
 * success. When the ping succeeds, it fetches the topic list and saves it to storage. It then
 * syncs highlights, syncs terms down and runs a fresh SubscriptionManager check. When offline, it
 * goes straight to that subscription check. The first failing step reports to the stored
 * SynDataManagerCallback and ends the chain, and the subscription result is forwarded to
 * onSuccess.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import android.content.Context;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.navigation.sync.serviceterms.TermsSyncManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncHighlightManager;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class SynDataManager {
    private SynDataManagerCallback callback;
    /**
     * Passed through unchanged to SubscriptionManager, where it forces an ebook reload.
     */
    private final boolean autoLoadEbookFromServer;

    @Inject
    EbookService ebookService;
    @Inject
    UserService userService;
    @Inject
    AppMode appMode;
    @Inject
    AppInfo appInfo;
    @Inject
    DataManager dataManager;
    @Inject
    Context context;
    @Inject
    CompositeDisposable compositeSubscription;
    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    /**
     * inject() runs first here, so the injected fields are set before the flag is assigned.
     */
    public SynDataManager(boolean autoLoadEbookFromServer) {
        inject();
        this.autoLoadEbookFromServer = autoLoadEbookFromServer;
    }

    /**
     * The callback is stored before the ping because every later step reports through it.
     */
    public void syncDataFromServer(SynDataManagerCallback callback) {
        this.callback = callback;
        Util.isOnlineWithPingServer(context, isOnline -> {
            if (isOnline) {
                loadData();
            } else {
                // Offline skips topics, highlights and terms; SubscriptionManager then pings again
                // itself and takes its own offline path.
                checkSubscription();
            }
        });
    }

    private void loadData() {
        String accessToken = dataManager.getAccessToken();
        compositeSubscription.add(userService.getListTopic(accessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                    handleTopic(list);
                }, error -> handleGetTopicsError(error)));
    }

    private void handleTopic(List<SubTopic> list) {
        // The topics are written to storage before the highlight sync starts.
        FileUtil.saveTopicsListIntoStorage(context, list);
        syncHighlight();
    }

    private void handleGetTopicsError(Throwable error) {
        callback.onError(error);
        Timber.d("handleGetTopicsError: >>>%s", error.getLocalizedMessage());
    }

    /**
     * Moves on to syncTerms only after SyncHighlightManager reports finish; its error ends the
     * chain.
     */
    private void syncHighlight() {
        new SyncHighlightManager(new SyncHighlightManager.SyncHighlightResultListener() {
            @Override
            public void syncHighlightFinish() {
                Timber.e("syncHighlightFinish: >>>");
                syncTerms();
            }

            @Override
            public void syncHighlightError(Throwable error) {
                callback.onError(error);
            }
        }).syncHighlight();
    }

    private void syncTerms() {
        // syncDown runs on the io scheduler, and its completion on the main thread starts the
        // subscription check.
        compositeSubscription.add(new TermsSyncManager().syncDown(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(unit -> {
                    checkSubscription();
                }, error -> handleTermsError(error)));
    }

    private void handleTermsError(Throwable error) {
        callback.onError(error);
        Timber.d("handleTermsError: >>>%s", error.getLocalizedMessage());
    }

    private void checkSubscription() {
        // A new SubscriptionManager is built per run, so its expired list and new-subscription
        // flag start empty; its results are forwarded unchanged.
        new SubscriptionManager(autoLoadEbookFromServer).checkSubsription(new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void Success(List<Subscription> list) {
                callback.onSuccess(list);
            }

            @Override
            public void Error(Throwable error) {
                callback.onError(error);
            }
        });
    }



    /**
     * onSuccess receives the subscriptions SubscriptionManager treated as expired.
     */
    public interface SynDataManagerCallback {
        void onSuccess(List<Subscription> list);

        void onError(Throwable error);
    }

    private void inject() {
        App.getAppComponent().inject(this);
    }
}
