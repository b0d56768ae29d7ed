/*
 * Gathers the app's local data access behind one object: preference values such as the chosen
 * subtopic, favorite list, sort order, login details and online time, plus the library,
 * subscription and last-read tables and ebook folders on storage. Most methods forward to a
 * preference singleton or a static table helper, and several wrap that work in an RxJava Single or
 * Observable so it runs only when subscribed. Expired subscriptions drive a cleanup path that
 * first finds the affected ebooks and deletes their folders, then their database rows, then resets
 * the stored subtopic. A stored server time plus the elapsed-realtime tick at which it was stored
 * yield getCurrentDate, which the expiry check compares against.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;

import com.gallelio.model.sqlite.ReadPositionTable;
import com.priviza.rheinwerk_reader.googleanalytics.KeyValueStoreUtil;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.FavoriteListUtil;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.ReadingListSortOrder;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList;
import com.priviza.rheinwerk_reader.utility.UtilityApp;
import com.priviza.rheinwerk_reader.utility.download.datamanager.DownloadDataManager;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LastReadTable;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.SubscriptionTable;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.UserTable;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DataManager {

    /**
     * Context used to resolve ebook directory names and paths when deleting folders and all stored
     * ebooks.
     */
    private final Context mContext;

    /**
     * Takes the preference and download singletons once; the deprecated test-mode methods ignore
     * this Context and use the one passed to them.
     */
    public DataManager(Context context) {
        mContext = context;
        mAppPreference = AppPreference.getInstance();
        mDownloadDataManager = DownloadDataManager.getInstance();
        mCommonPreference = CommonPreference.getInstance();
        mDownloadPreference = DownloadPreference.getInstance();
    }

    private final AppPreference mAppPreference;
    private final DownloadDataManager mDownloadDataManager;
    private final CommonPreference mCommonPreference;
    private final DownloadPreference mDownloadPreference;
    /**
     * Only one listener is held; each call to setSubscriptionChangeListener replaces the previous
     * one, and passing null clears it.
     */
    private OnSubscriptionChangeListener mOnSubscriptionChangeListener;

    public void clearAccessToken() {
        mDownloadPreference.clearAccessToken();
    }

    public String getAccessToken() {
        return mDownloadPreference.getAccessToken();
    }

    public String getApiKey() {
        return mDownloadDataManager.getApiKey();
    }

    public void saveSubTopicId(int subTopicId) {
        mAppPreference.put(AppPreference.PREF_KEY_SUBTOPIC_ID, subTopicId);
    }

    public void saveLastSelectedFavoriteId(int clientId) {
        mAppPreference.put(AppPreference.PREF_KEY_LAST_SELECT_FAVORITE_ID, clientId);
    }

    public int getSubTopicId() {
        return mAppPreference.get(AppPreference.PREF_KEY_SUBTOPIC_ID, 0);
    }

    public int getLastSelectedFavoriteId() {
        // -2 is returned when no id was saved, and getLastSelectedFavoriteList then falls back to
        // the default list unless some list has that client id.
        return mAppPreference.get(AppPreference.PREF_KEY_LAST_SELECT_FAVORITE_ID, -2);
    }

    public void saveAutoLogin(boolean saveAutoLogin) {
        mAppPreference.put(AppPreference.PREF_KEY_AUTO_LOGIN, saveAutoLogin);
    }

    public boolean shouldAutoLogin() {
        return mAppPreference.get(AppPreference.PREF_KEY_AUTO_LOGIN, false);
    }

    public void saveUserInfoName(String userInfoName) {
        mAppPreference.put(AppPreference.PREF_KEY_USER_INFO_NAME, userInfoName);
    }

    public String getUserInfoName() {
        return mAppPreference.get(AppPreference.PREF_KEY_USER_INFO_NAME, "");
    }

    /**
     * Clears the app, download, analytics key-value and common preference stores, in that order.
     */
    void deleteAllSharePrefs() {
        mAppPreference.deleteAllData();
        mDownloadDataManager.deleteAllSharePrefs();
        KeyValueStoreUtil.deleteAllSharePrefs(UtilityApp.getContext());
        mCommonPreference.deleteAllData();
    }

    public User getUser() {
        return UserTable.getUser();
    }

    /**
     * Both callables run when the Single is subscribed and their counts are summed, e.g. 3 library
     * rows and 2 read positions give 5; an exception in either fails the whole Single.
     */
    public Single<Integer> syncEbookList(List<Ebook> ebooks) {
        return Single.zip(
                Single.fromCallable(() -> LibraryTable.syncEbookList(ebooks)),
                Single.fromCallable(() -> ReadPositionTable.updateLastReadByEbookList(ebooks)),
                (integer, integer2) -> integer + integer2
        );
    }

    /**
     * The list is read at subscription time and emitted once through onNext.
     */
    public Observable<List<Ebook>> getDownloadEbooks() {
        return Observable.create(
                emitter -> emitter.onNext(getDownloadedEbooks())
        );
    }

    public int getNumberDownloadsEbook() {
        return mDownloadDataManager.getNumberDownloadsEbook();
    }

    public List<Subscription> getActiveSubscriptions() {
        return SubscriptionTable.getActiveSubscriptions();
    }

    private static boolean deleteEbookIfNeeded(Ebook ebook) {
        return LibraryTable.deleteEbook(ebook);
    }

    public List<Ebook> getDownloadedEbooks() {
        return LibraryTable.getDownloadedEbooks();
    }

    public int getDownloadedEbooksCount() {
        return LibraryTable.getDownloadedEbooksCount();
    }

    boolean deleteTopicsFile() {
        return FileUtil.deleteTopicsFile();
    }

    boolean deleteFavoriteFile() {
        return FileUtil.deleteFavoriteFile();
    }

    /**
     * Stored under the literal keys "USER_NAME" and "PASS_WORD", which getUserName and getPassword
     * read back with an empty-string default.
     */
    public void saveUserAccount(String username, String password) {
        mAppPreference.put("USER_NAME", username);
        mAppPreference.put("PASS_WORD", password);
    }

    public String getUserName() {
        return mAppPreference.get("USER_NAME", "");
    }

    public String getPassword() {
        return mAppPreference.get("PASS_WORD", "");
    }

    /**
     * Computes the invalid subscription ids from stored dates; only when at least one exists does
     * it remove folders, rows and the subtopic choice. Emits true unless a step throws.
     */
    public Observable<Boolean> deleteNoLongerValidEbooks() {
        return Observable.fromCallable(() -> {
            List<Long> invalidSubscriptionIds = getInvalidSubscriptionList();
            if (invalidSubscriptionIds.size() > 0) {
                // Disk cleanup must come first: it reads the ebook list from the database to find
                // folders, so running it after the rows are gone would find nothing to delete.
                deleteInvalidEbooksOnDisk(invalidSubscriptionIds);
                deleteInvalidEbooksOnDatabase(invalidSubscriptionIds);
                resetSubTopicSelected();
            }
            return true;
        });
    }

    public void resetSubTopicSelected() {
        saveSubTopicId(0);
    }

    /**
     * Same cleanup as deleteNoLongerValidEbooks, but the invalid subscription ids come from the
     * caller instead of being computed from stored grace-period dates.
     */
    Observable<Boolean> deleteInvalidEbooksFromServer(List<Long> invalidSubscriptionIds) {
        return Observable.fromCallable(() -> {
            if (invalidSubscriptionIds.size() > 0) {
                deleteInvalidEbooksOnDisk(invalidSubscriptionIds);
                deleteInvalidEbooksOnDatabase(invalidSubscriptionIds);
                resetSubTopicSelected();
            }
            return true;
        });
    }

    /**
     * Only ids that appear among the directory names on storage are deleted, so ebooks that were
     * never downloaded are skipped.
     */
    private void deleteInvalidEbooksOnExternalStorage(List<Ebook> invalidEbooks) {
        List<String> ebookFolders = FileUtil.getDirectoryNameList(mContext);
        for (int i = 0; i < invalidEbooks.size(); i++) {
            String ebookId = String.valueOf(invalidEbooks.get(i).getId());
            if (ebookFolders.contains(ebookId)) {
                FileUtil.deleteDirectory(FileUtil.getEbookPath(mContext, ebookId));
            }
        }
    }

    private void deleteInvalidEbooksOnDatabase(List<Long> invalidSubscriptionIds) {
        List<Ebook> ebookList = getAllEbooksFromDatabase();
        for (int i = 0; i < ebookList.size(); i++) {
            Ebook ebook = ebookList.get(i);
            // An ebook goes only when every subscription it belongs to is invalid and it isn't
            // standalone; e.g. ids {4, 7} with invalid {4} keep it. An empty id list passes
            // containsAll, so a non-standalone ebook with no subscriptions is deleted.
            if (invalidSubscriptionIds.containsAll(ebook.getSubscriptionIds()) && !ebook.isStandalone()) {
                deleteEbookIfNeeded(ebook);
            }
        }
    }

    private void deleteInvalidEbooksOnDisk(List<Long> invalidSubscriptionIds) {
        List<Ebook> invalidEbooks = new ArrayList<>();
        List<Ebook> ebookList = getAllEbooksFromDatabase();
        for (int i = 0; i < ebookList.size(); i++) {
            Ebook ebook = ebookList.get(i);
            // Uses the same test as deleteInvalidEbooksOnDatabase, so the folders removed match
            // the rows removed afterwards.
            if (invalidSubscriptionIds.containsAll(ebook.getSubscriptionIds()) && !ebook.isStandalone()) {
                invalidEbooks.add(ebook);
            }
        }
        deleteInvalidEbooksOnExternalStorage(invalidEbooks);
    }

    /**
     * Reads every stored ebook at subscription time and emits the list once.
     */
    public Observable<List<Ebook>> getEbooksFromDatabase() {
        return Observable.create(
                emitter -> emitter.onNext(getAllEbooksFromDatabase())
        );
    }

    public List<Ebook> getAllEbooksFromDatabase() {
        return LibraryTable.getEbooks();
    }

    public boolean checkEbookIsLoaded() {
        return LibraryTable.checkEbookIsLoaded();
    }

    private List<Long> getInvalidSubscriptionList() {
        List<Long> invalidSubscriptionIds = new ArrayList<>();
        List<Subscription> subscriptionList = getAllSubscriptionFromDatabase();
        for (Subscription subscription : subscriptionList) {
            // Compares the clock-adjusted current date, not just the device clock, with each
            // subscription's grace-period end; an empty subscription table gives an empty list and
            // thus no deletions.
            if (DateUtil.isAfterEndDate(getCurrentDate(), subscription.getGracePeriodEndDate())) {
                invalidSubscriptionIds.add(subscription.getId());
            }
        }
        return invalidSubscriptionIds;
    }

    public List<Subscription> getAllSubscriptionFromDatabase() {
        return SubscriptionTable.getAllSubscriptions();
    }

    @SuppressLint("CheckResult")
    public Single<Boolean> createLastRead(int id, String node, long date) {
        // The insert is deferred until subscription; the Single emits true once it returns and
        // errors if it throws.
        return Single.fromCallable(
                () -> {
                    LastReadTable.insertLastRead(id, node, date);
                    return true;
                }
        );
    }

    public List<Ebook> sortEbooksByLastRead(List<Ebook> search) {
        return LastReadTable.sortEbooksByLastRead(search);
    }

    @Nullable
    public Ebook getMostRecentLastReadEbook() {
        // null means no last-read entry exists; a non-null id can still give null when the library
        // holds no ebook with that id.
        Integer ebookId = LastReadTable.getMostRecentLastReadId();
        if (ebookId == null) {
            return null;
        }
        return getEbookById(ebookId);
    }

    @Nullable
    public Ebook getEbookById(int ebookId) {
        return LibraryTable.getEbook(ebookId);
    }

    public boolean checkEbookDownload(int ebookId) {
        return LibraryTable.checkEbookDownload(ebookId);
    }

    public Observable<Boolean> deleteAllEbooksFromFileStorage() {
        return Observable.fromCallable(
                () -> FileUtil.deleteAllEbook(mContext)
        );
    }

    public boolean checkDownloadFailed(int ebookId) {
        return LibraryTable.checkDownloadFailed(ebookId);
    }

    @Nullable
    public FavoriteList getLastSelectedFavoriteList(List<FavoriteList> mFavoriteLists) {
        int lastSelectedId = getLastSelectedFavoriteId();
        FavoriteList selectedList = null;

        // The first list whose client id equals the saved id wins.
        for (FavoriteList favoriteList : mFavoriteLists) {
            if (favoriteList.getClientId() == lastSelectedId) {
                selectedList = favoriteList;
                break;
            }
        }

        // When nothing matched, falls back to the default favorites and saves its id so the next
        // call matches directly; with no default, null is returned and nothing is saved.
        if (selectedList == null) {
            selectedList = FavoriteListUtil.INSTANCE.getDefaultFavorites(mFavoriteLists);

            if (selectedList != null) {
                saveLastSelectedFavoriteId(selectedList.getClientId());
            }
        }

        return selectedList;
    }

    /**
     * Persists the enum ordinal, so the stored number depends on the declaration order of
     * ReadingListSortOrder.
     */
    public void setLastSelectedFavoriteSortOrder(ReadingListSortOrder sortOrder) {
        mAppPreference.put(
                AppPreference.PREF_KEY_FAVORITE_SORT_ORDER,
                sortOrder.ordinal()
        );
    }

    public ReadingListSortOrder getLastSelectedFavoriteSortOrder() {
        int lastSortOrder = mAppPreference.get(
                AppPreference.PREF_KEY_FAVORITE_SORT_ORDER,
                ReadingListSortOrder.LAST_READ.ordinal()
        );

        // A stored ordinal outside the enum's range, negative or too large, throws
        // ArrayIndexOutOfBoundsException, a subclass caught here, and falls back to LAST_READ.
        try {
            return ReadingListSortOrder.values()[lastSortOrder];
        } catch (IndexOutOfBoundsException e) {
            return ReadingListSortOrder.LAST_READ;
        }
    }

    /**
     * Stores the trusted online time ("yyyy-MM-dd'T'HH:mm'Z'") with the CPU clock at which it
     * arrived; getCurrentDate() advances it from there.
     */
    public void setTimingOnline(String onlineTime) {
        mAppPreference.put(AppPreference.PREF_KEY_TIMING_ONLINE, onlineTime);
        // The tick is saved with the time so getCurrentDate can measure how long ago it arrived;
        // elapsedRealtime keeps counting through deep sleep and ignores changes to the device
        // clock.
        mAppPreference.put(AppPreference.PREF_KEY_CPU_TICK, SystemClock.elapsedRealtime());
    }

    /**
     * Returns a string in "yyyy-MM-dd'T'HH:mm:ss.000'Z'" form. Without a stored online time it
     * formats the device clock; otherwise it parses the stored time and adds the elapsed realtime
     * since storing. On ParseException the stored string is returned unchanged.
     */
    public String getCurrentDate() {
        String onlineTime = mAppPreference.get(AppPreference.PREF_KEY_TIMING_ONLINE, "0");
        // "0" is the default that marks no stored online time.
        if (onlineTime.equals("0")) {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(System.currentTimeMillis());
            onlineTime = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss.000'Z'", calendar).toString();
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = format.parse(onlineTime);
                // 0 when no tick was saved, which makes the adjustment the whole time since boot.
                long onlineCpuTime = mAppPreference.get(AppPreference.PREF_KEY_CPU_TICK, 0L);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                // Example: stored tick 10,000 ms and now 70,000 ms add 60,000 ms, one minute. If
                // the counter restarted, e.g. now 5,000 below a stored 10,000, the sum minus the
                // stored tick leaves 5,000, so only time since the restart is added.
                long processTime = SystemClock.elapsedRealtime();
                // Advance the last online time by the elapsed CPU time since it was stored
                long adjustmentAmount = (processTime < onlineCpuTime ? processTime + onlineCpuTime : processTime)
                        - onlineCpuTime;
                calendar.add(Calendar.MILLISECOND, (int) adjustmentAmount);
                // Output gains seconds and a ".000" millisecond part that the stored
                // minute-precision string lacks, matching the format of the device-clock branch.
                onlineTime = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss.000'Z'", calendar).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return onlineTime;
    }

    public interface OnSubscriptionChangeListener {
        void OnSubscriptionChange();
    }

    /**
     * Notifies the single registered listener; does nothing when none is set.
     */
    public void subscriptionChange() {
        if (mOnSubscriptionChangeListener != null)
            mOnSubscriptionChangeListener.OnSubscriptionChange();
    }

    public void setSubscriptionChangeListener(OnSubscriptionChangeListener onSubscriptionChangeListener) {
        this.mOnSubscriptionChangeListener = onSubscriptionChangeListener;
    }

    @Deprecated
    public void setAppMode(Context context, AppMode.Mode appMode) {
        // Test-mode values live in a separate "test_mode" preferences file opened from the passed
        // Context; apply() writes asynchronously.
        SharedPreferences prefs = context.getSharedPreferences("test_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppPreference.PREF_KEY_APP_MODE, appMode.name());
        editor.apply();
    }

    @Deprecated
    public String getAppMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("test_mode", Context.MODE_PRIVATE);
        // Defaults to the STANDARD mode name when nothing is stored.
        return prefs.getString(AppPreference.PREF_KEY_APP_MODE, AppMode.Mode.STANDARD.name());
    }

    @Deprecated
    public void setDebugMode(Context context, boolean isDebugMode) {
        SharedPreferences prefs = context.getSharedPreferences("test_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppPreference.PREF_KEY_BUILD_DEBUG, isDebugMode);
        editor.apply();
    }

    @Deprecated
    public boolean isDebugMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("test_mode", Context.MODE_PRIVATE);
        // false when the flag was never stored.
        return prefs.getBoolean(AppPreference.PREF_KEY_BUILD_DEBUG, false);
    }

    @Deprecated
    public void setReduceTiming(Context context, boolean isReduceTiming) {
        SharedPreferences prefs = context.getSharedPreferences("test_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppPreference.PREF_KEY_REDUCED_TIMING, isReduceTiming);
        editor.apply();
    }

    @Deprecated
    public boolean isReducedTiming(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("test_mode", Context.MODE_PRIVATE);
        // false when the flag was never stored.
        return prefs.getBoolean(AppPreference.PREF_KEY_REDUCED_TIMING, false);
    }

}
