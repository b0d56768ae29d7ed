/*
 * Application entry point: on startup it prepares the SQLite adapters and preference singletons,
 * builds the dependency component and injects itself, then starts the database connectors, the
 * RxJava error handler, the image loader and a connectivity receiver. The order in onCreate
 * matters, because the component must exist before injection and the injected connector manager
 * must be set before initDatabaseConnectors uses it. The component is kept in a static field that
 * other classes, such as AppMode and ClearAllDataManager, read in their constructors, so they can
 * only be created after onCreate has run.
 */
package com.priviza.rheinwerk_reader.navigation;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.gallelio.FolioApp;
import com.gallelio.model.sqlite.DbAdapter;
import com.priviza.rheinwerk_reader.core.CoreModule;
import com.priviza.rheinwerk_reader.navigation.dicomponents.AppComponent;
import com.priviza.rheinwerk_reader.navigation.dicomponents.DaggerAppComponent;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule;
import com.priviza.rheinwerk_reader.navigation.modules.NetModule;
import com.priviza.rheinwerk_reader.navigation.receivers.NetworkReceiver;
import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager;
import com.priviza.rheinwerk_reader.notifications.NotificationModule;
import com.priviza.rheinwerk_reader.utility.dialog.DialogPreference;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import javax.inject.Inject;

import timber.log.Timber;

public abstract class App extends FolioApp {

    /**
     * Stays null until onCreate assigns it, so any getAppComponent().inject call made before that
     * throws a NullPointerException.
     */
    private static AppComponent appComponent;

    /**
     * Filled by the inject call in onCreate and null before it.
     */
    @Inject
    DatabaseConnectorManager databaseConnectorManager;

    @Override
    public void onCreate() {
        super.onCreate();
        initDatabase(this);
        initSharedPreferences();
        // The component must be assigned before getAppComponent() is called on the next line.
        appComponent = buildAppComponent();
        getAppComponent().inject(this);
        initLogging();
        initDatabaseConnectors();
        // Once a handler is set, RxJava passes undeliverable and unhandled subscriber errors here
        // instead of throwing them on the thread; with ReleaseTree planted they are logged to
        // nowhere.
        initErrorHandler();
        setupPicasso();
        setupNetworkChangeReceiver();
    }

    private void initLogging() {
        Timber.plant(new ReleaseTree());
    }

    private void setupNetworkChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Receives connectivity-change broadcasts for as long as the process lives, because it is
        // registered on the application context.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NetworkReceiver(), intentFilter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate runs any of them.
        MultiDex.install(this);
    }

    private void setupPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is the disk cache size in bytes, so the image cache is limited only by
        // available storage.
        builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        Picasso build = builder.build();
        build.setIndicatorsEnabled(false);
        // setSingletonInstance throws IllegalStateException if a Picasso singleton already exists,
        // so this must run before any code calls Picasso.get().
        Picasso.setSingletonInstance(build);
    }

    // Discards all log output
    public static class ReleaseTree extends Timber.Tree {
        /**
         * The empty body drops every priority, including the errors routed here by
         * initErrorHandler.
         */
        @Override
        protected void log(int priority, @Nullable String tag, String message, @Nullable Throwable t) {

        }
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    private AppComponent buildAppComponent() {
        // CoreModule is given the application itself as its context.
        return DaggerAppComponent.builder().appModule(new AppModule()).netModule(new NetModule()).coreModule(new CoreModule(this)).
                notificationModule(new NotificationModule()).
                build();
    }

    private void initDatabase(Context context) {
        new EbookDbAdapter(context); // there needs to be at least one instance created
        DbAdapter.initialize(context);

    }

    private void initErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                Timber.e(error);
            }
        });
    }

    private void initSharedPreferences() {
        // Preference singletons are bound to the application context before the component is built
        // and before any connector starts.
        AppPreference.getInstance().init(this);
        CommonPreference.getInstance().init(this);
        DownloadPreference.getInstance().init(this);
        DialogPreference.getInstance().init(this);
    }

    private void initDatabaseConnectors() {
        databaseConnectorManager.startDatabaseConnectors();
    }
}
