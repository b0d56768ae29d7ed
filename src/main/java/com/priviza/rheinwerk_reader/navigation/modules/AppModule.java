/*
 * Declares to Dagger how the app's shared services are built. Ten of the twelve bindings are
 * @Singleton, so the component keeps one instance of each, while CompositeDisposable and
 * SyncDownHighlightManager are unscoped and built anew for every injection. Six providers need the
 * Context binding. Each provider method here is wrapped by a matching AppModule_Provide...Factory
 * class, which calls it and null-checks the result.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.FavoriteListApiManager;
import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncDownHighlightManager;
import com.priviza.rheinwerk_reader.room.AppDatabase;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDaoAsyncWrapper;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;
import com.priviza.rheinwerk_reader.utility.utils.TopicsMapHolderUtil;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

@Module
public class AppModule {

    @Provides
    @Singleton
    DataManager provideDataManager(Context context) {
        return new DataManager(context);
    }

    @Provides
    @Singleton
    AppMode provideAppMode() {
        return new AppMode();
    }

    @Provides
    @Singleton
    AppInfo provideAppInfo(Context context) {
        return new AppInfo(context);
    }

    @Provides
    @Singleton
    AppPreference provideAppPreference() {
        // Wraps AppPreference.getInstance instead of constructing a new object.
        return AppPreference.getInstance();
    }

    @Provides
    @Singleton
    GoogleAnalyticManager provideGoogleAnalyticManager(Context context) {
        // Like AppPreference, the instance comes from a static getInstance call, here given the
        // Context.
        return GoogleAnalyticManager.getInstance(context);
    }

    /**
     * Unscoped: every injection point gets its own CompositeDisposable, so clearing one does not
     * dispose subscriptions added to another.
     */
    @Provides
    CompositeDisposable provideCompositeDisposable() {
        return new CompositeDisposable();
    }

    @Provides
    @Singleton
    TopicsMapHolderUtil provideTopicsMapHolderUtil(Context context) {
        return new TopicsMapHolderUtil(context);
    }

    /**
     * Unscoped, so each consumer gets a separate SyncDownHighlightManager.
     */
    @Provides
    SyncDownHighlightManager provideSyncDownHighlightManager() {
        return new SyncDownHighlightManager();
    }

    @Provides
    @Singleton
    DatabaseConnectorManager provideDatabaseConnectorManager() {
        return new DatabaseConnectorManager();
    }

    @Provides
    @Singleton
    FavoriteListApiManager provideFavoriteListApiManager() {
        return new FavoriteListApiManager();
    }

    @Provides
    @Singleton
    FavoriteApiDao provideFavoriteApiDao(Context context) {
        // The DAO is read from the database that AppDatabase.Companion.getDatabase returns for
        // this Context; as a singleton it is looked up once per component.
        return AppDatabase.Companion.getDatabase(context).favoriteApiDao();
    }

    /**
     * The wrapper moves the writes, which the UI calls on the main thread, off that thread.
     */
    @Provides
    @Singleton
    FavoriteUiDao provideFavoriteUiDao(Context context, CompositeDisposable compositeDisposable) {
        // The CompositeDisposable argument comes from the unscoped binding above, so this
        // singleton wrapper holds a container of its own for as long as the component lives.
        return new FavoriteUiDaoAsyncWrapper(AppDatabase.Companion.getDatabase(context).favoriteUiDao(), compositeDisposable);
    }
}
