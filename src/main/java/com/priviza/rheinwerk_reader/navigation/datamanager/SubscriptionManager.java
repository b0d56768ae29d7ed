/*
 * Reconciles the locally stored subscriptions with the server and reacts to the differences.
 * checkSubsription pings the server. When online, it fetches the user's subscriptions and marks
 * local ones missing from the reply as expired. It then updates or inserts the rest and refreshes
 * notification topics. When something changed or autoLoadEbookFromServer is set, it reloads
 * ebooks, syncs favorites and deletes ebooks of expired subscriptions. When offline, it only
 * collects subscriptions past their grace period and deletes ebooks that are no longer valid. The
 * SubscriptionCallback passed in is kept in a field and gets the expired list on success or the
 * error that stopped the run.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import android.content.Context;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.SyncFavoriteManager;
import com.priviza.rheinwerk_reader.notifications.NotificationManager;
import com.priviza.rheinwerk_reader.notifications.NotificationTopic;
import com.priviza.rheinwerk_reader.utility.UtilityApp;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.SubscriptionTable;
import com.priviza.rheinwerk_reader.utility.download.downloadsearchindex.DownloadSearchIndexManager;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.collections.CollectionsKt;

import timber.log.Timber;

public class SubscriptionManager {
    private SubscriptionCallback callback;
    /**
     * Collects the subscriptions treated as expired during a run and is what Success reports; it
     * is never cleared, so a second checkSubsription on the same instance also carries the earlier
     * entries.
     */
    private final List<Subscription> listExpired = new ArrayList<>();
    /**
     * Set when any server subscription is inserted as new; together with listExpired it decides
     * whether ebooks are reloaded, and it is never reset either.
     */
    private boolean haveNewScription = false;
    /**
     * When true, ebooks are reloaded from the server even if no subscription was added or expired.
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
    @Inject
    NotificationManager notificationManager;

    /**
     * The injected fields stay null until inject() runs, so the instance is only usable once the
     * constructor returns.
     */
    public SubscriptionManager(boolean autoLoadEbookFromServer) {
        this.autoLoadEbookFromServer = autoLoadEbookFromServer;
        inject();
    }

    /**
     * The callback must be stored before the ping, because every later handler reports through it.
     */
    public void checkSubsription(SubscriptionCallback callback) {
        this.callback = callback;
        Util.isOnlineWithPingServer(context, isOnline -> {
            if (isOnline) {
                loadUserSubscription();
            } else {
                // Offline, expiry is judged locally: each stored subscription that
                // DateUtil.isAfterEndDate flags for the current date and its grace-period end date
                // is collected, but unlike the online path it is not marked expired in the table.
                for (Subscription subscription : dataManager.getAllSubscriptionFromDatabase()) {
                    if (DateUtil.isAfterEndDate(dataManager.getCurrentDate(), subscription.getGracePeriodEndDate())) {
                        listExpired.add(subscription);
                    }
                }
                // The deletion runs on the io scheduler and its outcome comes back on the main
                // thread, where success reports listExpired.
                compositeSubscription.add(dataManager.deleteNoLongerValidEbooks()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(b -> handleDeleteInvalidSuccess(b), error -> handleDeleteIvalidError(error)));
            }
        });
    }


    private void loadUserSubscription() {
        String accessToken = dataManager.getAccessToken();
        compositeSubscription.add(userService.getUserSubscription(accessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((List<Subscription> list) -> {
                    handleUserSubscription(list);
                }, error -> handleGetSubscriptionError(error)));
    }

    private void handleUserSubscription(List<Subscription> list) {
        checkSubscriptionInvalid(list);
    }

    private void handleGetSubscriptionError(Throwable error) {
        Timber.d("handleGetSubscriptionError: >>>" + error.getLocalizedMessage());
        callback.Error(error);
    }

    /**
     * Diffs the stored subscriptions against the server list by id, writes the result to
     * SubscriptionTable and then decides whether a reload is needed.
     */
    private void checkSubscriptionInvalid(List<Subscription> list) {
        List<Subscription> listSubscriptionDataBase = dataManager.getAllSubscriptionFromDatabase();
        if (listSubscriptionDataBase.size() > 0) {
            for (int i = 0; i < listSubscriptionDataBase.size(); i++) {
                Subscription subscription = listSubscriptionDataBase.get(i);
                // A stored subscription counts as expired unless the server list contains its id,
                // and already expired ones are skipped so they are not reported again. Example:
                // stored ids 1, 2, 3 and server ids 2, 3, 4 give listExpired = [1] (if 1 was not
                // yet expired), update 2 and 3, and insert 4.
                boolean isSubscriptionExpire = true;
                for (int k = 0; k < list.size(); k++) {
                    if (subscription.getId() == list.get(k).getId()) {
                        isSubscriptionExpire = false;
                        break;
                    }
                }
                if (isSubscriptionExpire && !subscription.isExpired()) {
                    listExpired.add(subscription);
                }
            }
        }
        // Expired flags are written before the server items, so every id in the server reply ends
        // up with the server's values.
        for (Subscription subscription : listExpired) {
            subscription.setExpired(true);
            SubscriptionTable.updateSubscription(subscription);
        }

        for (Subscription item : list) {
            if (SubscriptionTable.checkSubscriptionIsExits(item.getId())) {
                SubscriptionTable.updateSubscription(item);
            } else {
                // Any insert counts as a new subscription, which alone triggers the ebook reload
                // below.
                haveNewScription = true;
                SubscriptionTable.insertSubscription(item);
            }
        }

        // subscriptions changed --> notify
        dataManager.subscriptionChange();

        // update notification topics
        updateSubscriptionNotifications();

        // Ebook reload, favorite sync and deletion of expired ebooks run in that order through
        // nested callbacks; the search-index download is started right after the reload begins and
        // does not gate the callback.
        if (listExpired.size() > 0 || haveNewScription || autoLoadEbookFromServer) {
            new EbookLoading().loadEbooksFromServerAndSyncLastRead(new EbookLoading.LoadEbookCallback() {
                @Override
                public void onLoadingEbookFinish() {
                    Timber.d("onLoadingEbookFinish: >>>");
                    syncFavorite();
                }

                @Override
                public void onLoadingEbookError(Throwable error) {
                    Timber.d("handleLoadEbooksError: >>>" + error.getLocalizedMessage());
                    callback.Error(error);
                }
            });
            downloadMissingSearchIndexFiles();
        } else {
            // Nothing changed and no reload was requested, so listExpired is empty here and is
            // reported directly.
            callback.Success(listExpired);
        }
    }

    private void syncFavorite() {
        new SyncFavoriteManager(new SyncFavoriteManager.SyncUpFavoriteFinishListener() {
            @Override
            public void syncFavoriteSuccess() {
                // The expired subscriptions' ebooks are deleted only after favorites are synced,
                // and success is then reported from the deletion result.
                if (listExpired.size() > 0) {
                    deleteExpiredEbook(listExpired);
                } else {
                    callback.Success(listExpired);
                }
            }

            @Override
            public void syncFavoriteError(Throwable error) {
                callback.Error(error);
            }
        }).startSyncFavorite();
    }

    private void downloadMissingSearchIndexFiles() {
        String accessToken = dataManager.getAccessToken();
        // Uses the endpoint of the current AppMode and the app version; its outcome is not awaited
        // or passed to the callback.
        DownloadSearchIndexManager downloadSearchIndexManager = new DownloadSearchIndexManager(appMode.getEndPointUrl());
        downloadSearchIndexManager.downloadMissingSearchIndexFiles(UtilityApp.getContext(), accessToken, appInfo.getAppVersion());
    }


    private void deleteExpiredEbook(List<Subscription> list) {
        // Subscription ids are widened to Long for deleteInvalidEbooksFromServer.
        List<Long> listSubscriptonIduds = new ArrayList<>();
        for (Subscription subscription : list) {
            listSubscriptonIduds.add(Long.valueOf(subscription.getId()));
        }
        compositeSubscription.add(dataManager.deleteInvalidEbooksFromServer(listSubscriptonIduds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(b -> handleDeleteInvalidSuccess(b), error -> handleDeleteIvalidError(error)));
    }

    private void handleDeleteInvalidSuccess(Boolean b) {
        callback.Success(listExpired);
    }

    private void handleDeleteIvalidError(Throwable error) {
        callback.Error(error);
    }

    /**
     * validateLastActiveSubscription is called ahead of getCurrentTopics, which appends
     * getLastActiveSubscription to the topics it returns.
     */
    private void updateSubscriptionNotifications() {
        // subscribe to the active topic and unsubscribe from the inactive topic of every current subscription topic
        NotificationTopic.Companion.validateLastActiveSubscription();
        for (NotificationTopic it : getCurrentTopics()) {
            notificationManager.subscribeToTopic(it.getActiveFirebaseTopic());
            notificationManager.unsubscribeFromTopic(it.getInactiveFirebaseTopic());
        }
    }

    /**
     * Maps every stored subscription, by title and expired flag, to its notification topics,
     * removes duplicates with distinctTopics and appends the last active subscription topic. It
     * reads the database, so after checkSubscriptionInvalid it reflects the expired flags just
     * written.
     */
    public List<NotificationTopic> getCurrentTopics() {
        List<NotificationTopic> activeInactiveTopics = CollectionsKt.flatMap(dataManager.getAllSubscriptionFromDatabase(), subscription -> {
            return NotificationTopic.Companion.mapTopicFromSubscription(subscription.getTitle(), subscription.isExpired());
        });

        return CollectionsKt.plus(NotificationTopic.Companion.distinctTopics(activeInactiveTopics), NotificationTopic.Companion.getLastActiveSubscription());
    }


    /**
     * On the Rx paths, results arrive on the main thread; Success gets the subscriptions treated
     * as expired.
     */
    public interface SubscriptionCallback {
        void Success(List<Subscription> list);

        void Error(Throwable error);
    }


    private void inject() {
        App.getAppComponent().inject(this);
    }
}
