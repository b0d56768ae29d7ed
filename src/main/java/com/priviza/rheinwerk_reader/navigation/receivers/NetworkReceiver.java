/*
 * Reacts to network-change broadcasts, but only while an access token is stored. It pings the
 * server to confirm it can be reached. When it can, it resumes interrupted ebook downloads, pushes
 * offline changes and checks the subscription; only a successful check leaves offline mode, and a
 * failed check is posted as an event. It then posts an event so open reader pages refresh. When
 * the server can't be reached, it pauses downloads and enters offline mode.
 */
package com.priviza.rheinwerk_reader.navigation.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SubscriptionManager;
import com.priviza.rheinwerk_reader.navigation.event.CheckSubscriptionErrorEvent;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncOfflineChanges;
import com.priviza.rheinwerk_reader.navigation.util.OfflineUtil;
import com.priviza.rheinwerk_reader.utility.download.DownloadService;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateReaderPageWhenOnlineEvent;
import com.priviza.rheinwerk_reader.utility.download.util.DownloadUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkReceiver.class.getSimpleName();
    @Inject
    DataManager dataManager;

    @Inject
    AppInfo appInfo;
    @Inject
    AppMode appMode ;

    /**
     * Fields are filled from the application component here, so that component must already exist
     * whenever the system creates this receiver; onReceive reads dataManager, appMode and appInfo.
     */
    public NetworkReceiver() {
        App.getAppComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered at registration reports the current state rather than a
        // change, so it must not start syncing or switch offline mode.
        if (isInitialStickyBroadcast()) {
            return;
        }

        Timber.d(TAG, "onReceive: change network");
        // TextUtils.isEmpty is true for null or "", so signed-out users get neither download
        // handling nor offline-mode switching.
        if (!TextUtils.isEmpty(dataManager.getAccessToken())) {
            // The broadcast alone doesn't prove the server is reachable, so the online or offline
            // branch is chosen in the ping callback.
            Util.isOnlineWithPingServer(context, isOnline -> {
                if (isOnline) {
                    //first
                    resumeDownloading(context);
                    syncOfflineChanges();
                    //second
                    checkSubscription(context);
                    //third
                    updateReaderPagesWhenOnline();
                } else {
                    DownloadUtil.onPauseDownloads();
                    startOfflineMode(context);
                }
            });

        }
    }

    private void syncOfflineChanges() {
        new SyncOfflineChanges().startSync();
    }

    private void updateReaderPagesWhenOnline() {
        EventBus.getDefault().post(new UpdateReaderPageWhenOnlineEvent());
    }

    private void resumeDownloading(Context context) {
        // Returns early when the library table lists no ebooks waiting to resume, so the download
        // service is not started for nothing.
        if (LibraryTable.getEbooksNeedToResumeFromNetwork().isEmpty()) {
            Timber.d("resumeDownloading: >>>is Empty!!!");
            return;
        }

        Timber.d("resumeDownloading: >>>");
        String endPointUrl = appMode.getEndPointUrl();
        DownloadService.startResumeDownloadService(context,
                context.getResources().getString(R.string.app_name),
                endPointUrl,
                appInfo.getAppVersion(), "content.opf", true);
    }

    private void stopOfflineMode(Context context) {
        OfflineUtil.StopOfflineMode(context);
    }

    private void checkSubscription(Context context) {
        SubscriptionManager subscriptionManager = new SubscriptionManager(false);

        subscriptionManager.checkSubsription(new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void Success(List<Subscription> result) {
                // Within this receiver, offline mode is ended only here, after the subscription
                // check succeeds.
                stopOfflineMode(context);
            }

            @Override
            public void Error(Throwable throwable) {
                // On failure, offline mode is left as it was; subscribers of
                // CheckSubscriptionErrorEvent get the throwable.
                EventBus.getDefault().post(new CheckSubscriptionErrorEvent(throwable));
            }
        });
    }

    private void startOfflineMode(Context context) {
        OfflineUtil.StartOfflineMode(context);
    }}
