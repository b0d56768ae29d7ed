/*
 * Declares every type that the application can fill with shared dependencies, one inject overload
 * per type. DaggerAppComponent implements it and is built through its Builder. Each overload there
 * fetches instances from providers and writes them into the given object, using injector helpers
 * or setters. Java chooses the overload by the argument's static type, so an object passed as a
 * parent type gets only the parent's injection. @Singleton marks the scope that matches the cached
 * providers the implementation holds.
 */
package com.priviza.rheinwerk_reader.navigation.dicomponents;

import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.EbookLoading;
import com.priviza.rheinwerk_reader.navigation.datamanager.SubscriptionManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SynDataManager;
import com.priviza.rheinwerk_reader.navigation.device.DevicePresenter;
import com.priviza.rheinwerk_reader.navigation.dialog.DialogAppMode;
import com.priviza.rheinwerk_reader.navigation.favoriteservice.FavoriteApiExecutor;
import com.priviza.rheinwerk_reader.navigation.favoriteservice.FavoriteListApiExecutor;
import com.priviza.rheinwerk_reader.navigation.receivers.NetworkReceiver;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.FavoriteSyncDown;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.FavoriteSyncUp;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.SyncFavoriteManager;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.book.FavoriteBookDatabaseConnector;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.list.FavoriteListDatabaseConnector;
import com.priviza.rheinwerk_reader.navigation.sync.serviceterms.TermsSyncManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncDownHighlightManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncUpHighlightManager;
import com.priviza.rheinwerk_reader.navigation.sync.synclastread.SyncUpLastReadManager;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.bookdetail.BookDetailFragment;
import com.priviza.rheinwerk_reader.navigation.ui.bookdetail.BookDetailPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadsFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteListCreateDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.delete.FavoriteDeleteDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.edit.FavoriteListChangeDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.select.FavoriteDropdownDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragment;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.library.TopicDropdownDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginFragment;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginManager;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchActivity;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchFragment;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice.ServiceDetailFragment;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncFragment;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncPresenter;

import javax.inject.Singleton;

/** The app's injection targets: each calls App.getAppComponent().inject(this). */
@Singleton
public interface AppComponent {
    /**
     * Sets only the DatabaseConnectorManager. The first call creates it, and later calls get the
     * same instance.
     */
    void inject(App instance);

    /**
     * Fills DataManager, Context and HostSelectionInterceptor. Fetching the interceptor may first
     * create the Context and DataManager it is built from.
     */
    void inject(AppMode instance);

    void inject(BaseEbookAdapter instance);

    void inject(BookDetailFragment instance);

    void inject(BookDetailPresenter instance);

    void inject(ClearAllDataManager instance);

    /**
     * Receives DataManager, AppInfo, AppMode and the analytics manager through
     * DevicePresenter_MembersInjector.
     */
    void inject(DevicePresenter instance);

    void inject(DialogAppMode instance);

    /**
     * The Download, Library, ReadingList and Search presenters each get the shared presenter
     * fields first and then their own. Each call draws its own value from the uncached
     * CompositeDisposable provider.
     */
    void inject(DownloadPresenter instance);

    void inject(DownloadsFragment instance);

    void inject(EbookContainFragment instance);

    void inject(EbookLoading instance);

    /**
     * FavoriteApiExecutor and FavoriteListApiExecutor are filled through their public setters
     * rather than injector classes. Both get the same four dependencies.
     */
    void inject(FavoriteApiExecutor instance);

    /**
     * Both database connectors receive the DatabaseConnectorManager, FavoriteListApiManager and
     * FavoriteApiDao.
     */
    void inject(FavoriteBookDatabaseConnector instance);

    /**
     * The delete, entry, change and create dialogs get only the FavoriteUiDao. The executors and
     * connectors get FavoriteApiDao instead.
     */
    void inject(FavoriteDeleteDialogFragment instance);

    void inject(FavoriteDropdownDialogFragment instance);

    void inject(FavoriteEntryDialogFragment instance);

    void inject(FavoriteListApiExecutor instance);

    void inject(FavoriteListChangeDialogFragment instance);

    void inject(FavoriteListCreateDialogFragment instance);

    void inject(FavoriteListDatabaseConnector instance);

    void inject(FavoriteSyncDown instance);

    void inject(FavoriteSyncUp instance);

    void inject(LibraryFragment instance);

    void inject(LibraryPresenter instance);

    /**
     * LoginFragment and SyncFragment share the LoginHandlerFragment injection step before their
     * own fields are set.
     */
    void inject(LoginFragment instance);

    void inject(LoginManager instance);

    void inject(LoginPresenter instance);

    /**
     * MainActivity, SearchActivity and SyncActivity each go through the BaseActivity injection
     * step. MainActivity also goes through the NavigationActivity step.
     */
    void inject(MainActivity instance);

    void inject(MainPresenter instance);

    void inject(NetworkReceiver instance);

    void inject(ReadingListFragment instance);

    void inject(ReadingListPresenter instance);

    void inject(SearchActivity instance);

    void inject(SearchFragment instance);

    void inject(SearchPresenter instance);

    void inject(ServiceDetailFragment instance);

    void inject(SettingFragment instance);

    void inject(SettingPresenter instance);

    /**
     * SubscriptionManager and SynDataManager take the widest sets of dependencies, nine and eight.
     * Both include the Context and the network services.
     */
    void inject(SubscriptionManager instance);

    void inject(SynDataManager instance);

    void inject(SyncActivity instance);

    /**
     * SyncDownHighlightManager is both an injection target and a provided type. Its provider does
     * not cache, so each presenter injection calls the module method again.
     */
    void inject(SyncDownHighlightManager instance);

    void inject(SyncFavoriteManager instance);

    void inject(SyncFragment instance);

    void inject(SyncPresenter instance);

    void inject(SyncUpHighlightManager instance);

    void inject(SyncUpLastReadManager instance);

    /**
     * TermsSyncManager gets only AppInfo, through setAppInfo.
     */
    void inject(TermsSyncManager instance);

    void inject(TopicDropdownDialogFragment instance);
}
