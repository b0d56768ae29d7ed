/*
 * Hosts the library screen: it injects its dependencies, asks a view model to resume pending
 * downloads, and on a fresh start may post a sticky reader deeplink for the ebook read most
 * recently. onPause records the pause time in epoch seconds and whether the screen was off. If the
 * user then left through the home key or screen-off and stayed away at least the background sync
 * interval, onResume sends an analytics event, starts the sync activity and finishes this one.
 * EventBus subscribers running on the main thread turn app events into dialogs, a settings
 * fragment swap or a forced re-login.
 */
package com.priviza.rheinwerk_reader.navigation.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.fragment.app.Fragment;

import com.gallelio.GalleLio;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEvent;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEventBus;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkTarget;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.event.CheckSubscriptionErrorEvent;
import com.priviza.rheinwerk_reader.navigation.event.OfflineExpiredEvent;
import com.priviza.rheinwerk_reader.navigation.service.CountDownUntil;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteCreateEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteListCreateDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.delete.FavoriteDeleteDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.delete.FavoriteDeleteEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.edit.FavoriteChangeEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.edit.FavoriteListChangeDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryChangeEvent;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;
import com.priviza.rheinwerk_reader.navigation.util.ApiErrorUtil;
import com.priviza.rheinwerk_reader.navigation.util.DialogFactory;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.download.events.OpenSettingEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UnableDownloadEvent;
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference;
import com.priviza.rheinwerk_reader.utility.utils.NetworkErrorUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;
import javax.inject.Inject;

public class MainActivity extends NavigationActivity {

    @Inject
    DataManager dataManager;
    @Inject
    GoogleAnalyticManager googleAnalyticManager;
    @Inject
    AppMode appMode;
    private MainPresenter viewModel;
    /**
     * Pause time in epoch seconds, set in onPause. It stays 0 until the first pause, but no sync
     * can happen then because neither return flag is set yet.
     */
    private long startTime = 0L;
    /**
     * True when the screen was off at the moment of pausing. The next onResume reads it and then
     * clears it.
     */
    private boolean screenOffBeforePause;

    private boolean isHomeClick;
    /**
     * A new watcher is created on each resume and stopped on pause. Its listener also stops it
     * after the first press or long press of the home key.
     */
    private HomeWatcher mHomeWatcher;

    public MainActivity() {
    }

    /**
     * Starts this activity with a plain intent that has no extras or flags. The calling activity
     * is left running.
     */
    public static void startLibraryActivity(final Activity activity) {
        final Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate, so the injected fields are already set while
        // the base class creates its views and fragments.
        App.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);

        viewModel = getViewModelProvider().get(MainPresenter.class);
        // Runs on every creation, including recreation from saved state. The presenter decides on
        // a background thread whether anything needs restarting.
        viewModel.continueDownloadIfNeed(this);

        // Only on a fresh start: after recreation from saved state, the continue-reading dialog or
        // the automatic open of a book is not repeated.
        if (savedInstanceState == null) {
            initContinueReading();
        }
    }

    @Override
    protected Fragment createMainFragment() {
        return EbookContainFragment.newInstance(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_library;
    }

    @Override
    protected void onResume() {
        // Same unit as startTime, so the difference below is measured in whole seconds.
        long resumeTime = System.currentTimeMillis() / 1000;

        mHomeWatcher = new HomeWatcher(this, new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Cleared again in onResume, after the check below.
                isHomeClick = true;
                try {
                    mHomeWatcher.stopWatch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
                try {
                    mHomeWatcher.stopWatch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mHomeWatcher.startWatch();

        // Example: paused at 1000 and resumed at 1900 gives 900. If 900 is at least the threshold
        // from CountDownUntil (shorter when the app mode uses reduced timing), the sync path runs.
        long timeDifference = resumeTime - startTime;
        Timber.d("onResume: " + timeDifference);

        // Only a return after a home press or screen-off counts. Coming back from another activity
        // of this app sets neither flag, so it never triggers a sync or an analytics event here.
        if (isHomeClick || screenOffBeforePause) {
            if (timeDifference >= CountDownUntil.getBackGroundSynTime(appMode.isReducedTiming())) {

                googleAnalyticManager.sendEvent("App-User-Status", "appstart (Neustart)",
                        MainActivity.getOnOffStatusLabel(this),
                        dataManager.getNumberDownloadsEbook());

                // Sync starts without arguments and this activity finishes, so the library is
                // rebuilt after the sync instead of showing stale data.
                SyncActivity.startSyncActivity(this, null, null);
                finish();
            } else {
                googleAnalyticManager.sendEvent("App-User-Status", "appstart (Wiederaufruf)",
                        MainActivity.getOnOffStatusLabel(this),
                        dataManager.getNumberDownloadsEbook());
            }
        }

        // Cleared here so the next resume only reacts to a new home press or screen-off.
        screenOffBeforePause = false;
        isHomeClick = false;
        // The base resume runs last, even when finish() has just been called above.
        super.onResume();
    }

    /**
     * Used as the analytics label. The result depends only on Util.isOnline at the moment of the
     * call.
     */
    public static String getOnOffStatusLabel(Context context) {
        if (Util.isOnline(context)) {
            return "Online";
        } else {
            return "Offline";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the reader are handled here and never passed to super; every other request
        // code falls through. With RESULT_OK and no extra, the default of 1 still opens the
        // settings.
        if (requestCode == GalleLio.REQUEST_CODE_READER) {
            if (resultCode == Activity.RESULT_OK) {
                int openSetting = data.getIntExtra(FolioActivity.EXTRA_DATA_OPEN_SETTING, 1);
                if (openSetting == 1) {
                    replaceFragment(SettingFragment.newInstance());
                }
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A home press may already have stopped the watcher, so a failure here is only logged.
        try {
            mHomeWatcher.stopWatch();
        } catch (Exception e) {
            Timber.e(e);
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the screen being on, so no sync is forced on the next
        // resume.
        screenOffBeforePause = powerManager != null && !powerManager.isScreenOn();

        startTime = System.currentTimeMillis() / 1000;
        Timber.d("onPause: %s", startTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOfflineExpiredEvent(OfflineExpiredEvent event) {
        // When the user confirms, the access token is cleared, the login activity starts and this
        // activity finishes.
        googleAnalyticManager.sendScreen("Account-Info verify (LB)");
        DialogCreator.createMessageDialog(false, getScreenName(), this,
                getResources().getString(R.string.expire_days_title),
                getResources().getString(R.string.expire_days_message),
                null, () -> {
                    LoginActivity.clearAccessTokenAndStartLoginActivity(this, dataManager);
                    finish();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSettingEvent(OpenSettingEvent event) {
        // Ignored while isActive is false, so an event that arrives while the activity is inactive
        // replaces no fragment.
        if (isActive) {
            replaceFragment(SettingFragment.newInstance());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFavoriteCreateDialogEvent(FavoriteCreateEvent event) {
        FavoriteListCreateDialogFragment dialogFragment = new FavoriteListCreateDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "FavoriteCreatePopup");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteDeleteEvent(FavoriteDeleteEvent event) {
        Bundle args = new Bundle();
        // The key must match the one the delete dialog reads from its arguments.
        args.putParcelable("FAVORITE_DELETE_ITEM", event.getFavoriteList());

        FavoriteDeleteDialogFragment deleteDialogFragment = new FavoriteDeleteDialogFragment();
        deleteDialogFragment.setArguments(args);
        deleteDialogFragment.show(getSupportFragmentManager(), "FavoriteDeletePopup");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFavoriteChangeDialogEvent(FavoriteChangeEvent event) {
        Bundle args = new Bundle();
        // Same pattern as deletion: the list travels to the dialog through its arguments under
        // this key.
        args.putParcelable("FAVORITES_CHANGE_ENTRY", event.getFavoriteList());
        FavoriteListChangeDialogFragment dialogFragment = new FavoriteListChangeDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "FavoriteChangePopup");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFavoriteEntryChangeDialogEvent(FavoriteEntryChangeEvent event) {
        Bundle args = new Bundle();
        // Here the ebook is passed rather than a list, so the dialog can change which favorites
        // contain it.
        args.putParcelable("FAVORITES_CHANGE_BOOK", event.getEbook());

        FavoriteEntryDialogFragment dialogFragment = new FavoriteEntryDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "FavoriteEntryChangePopup");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSubscriptionErrorEvent(CheckSubscriptionErrorEvent event) {
        // The throwable is mapped to an HTTP-style status code. The shared helper then shows the
        // generic sync error message for it.
        int errorCode = NetworkErrorUtil.ConvertErrorMessageToStatusCode(event.getThrowable());
        String message = getResources().getString(R.string.syn_error_massage);
        ApiErrorUtil.showApiErrorDialogNo403(getScreenName(), this, this, errorCode, message, dataManager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnableDownloadEvent(UnableDownloadEvent event) {
        // Only a lack of storage space shows a dialog; every other download error type is dropped
        // here.
        if (event.getErrorType() == UnableDownloadEvent.DownloadErrorType.NOT_ENOUGH_SPACE) {
            DialogCreator.showNotEnoughSpaceDialog(getScreenName(), this);
        }
    }

    private void initContinueReading() {
        // A sticky deeplink already on the bus means the app was opened from a link, which takes
        // precedence over continue reading.
        DeeplinkEvent deeplinkEvent = DeeplinkEventBus.Companion.getInstance().getStickyEvent(DeeplinkEvent.class);
        if (deeplinkEvent != null) {
            // If we opened the app with a deeplink we don't want to display any popup
            return;
        }

        CommonPreference commonPreference = CommonPreference.getInstance();
        boolean dialogDisplayedBefore = commonPreference.getContinueReadingDialogDisplayedBefore();

        // On the first start the user chooses once. The choice and the "shown" flag are saved
        // together, so later starts follow the saved status without asking again. A selection
        // matching neither case only marks the dialog as shown.
        if (!dialogDisplayedBefore) {
            new DialogFactory().createContinueReadingDialog(this, selection -> {
                commonPreference.saveContinueReadingDialogDisplayedBefore(true);

                switch (selection) {
                    case DIRECT_READING:
                        commonPreference.saveContinueReadingStatus(true);
                        continueReading();
                        break;
                    case DEACTIVATE_DIRECT_READING:
                        commonPreference.saveContinueReadingStatus(false);
                        break;
                }
            });
        } else {
            boolean shouldContinue = commonPreference.getContinueReadingStatus();
            if (shouldContinue) {
                continueReading();
            }
        }
    }

    private void continueReading() {
        // Returns without doing anything when no ebook has been read yet.
        Ebook ebook = dataManager.getMostRecentLastReadEbook();
        if (ebook == null) {
            return;
        }

        final DeeplinkTarget.Reader deeplinkTarget = new DeeplinkTarget.Reader(ebook.getId());
        // Posted as sticky, so a subscriber that registers later, such as the ebook fragment,
        // still receives the reader target.
        DeeplinkEventBus.Companion.getInstance().postSticky(new DeeplinkEvent(deeplinkTarget));
    }

    @Override
    public String getScreenName() {
        // Passed to the dialog helpers and used for analytics.
        return "Library";
    }
}
