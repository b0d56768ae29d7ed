/*
 * Implements AppComponent by holding one Provider per shared dependency and copying provider
 * values into the objects passed to inject. Builder collects four modules and fills in defaults
 * for all except CoreModule. The private constructor wires every provider once in initialize,
 * passing earlier providers into later factories so that dependencies resolve through them. Most
 * providers are wrapped in DoubleCheck, so the first get() builds the object and every later get()
 * returns it. The CompositeDisposable and SyncDownHighlightManager providers are not wrapped. The
 * inject overloads only read providers and write fields or call setters.
 */
package com.priviza.rheinwerk_reader.navigation.dicomponents;

import android.content.Context;
import com.priviza.rheinwerk_reader.core.CoreModule;
import com.priviza.rheinwerk_reader.core.CoreModule_ProvideContextFactory;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.App_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.EbookLoading;
import com.priviza.rheinwerk_reader.navigation.datamanager.EbookLoading_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.datamanager.FavoriteListApiManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SubscriptionManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SubscriptionManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.datamanager.SynDataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SynDataManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.navigation.device.DevicePresenter;
import com.priviza.rheinwerk_reader.navigation.device.DevicePresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.dialog.DialogAppMode;
import com.priviza.rheinwerk_reader.navigation.dialog.DialogAppMode_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.favoriteservice.FavoriteApiExecutor;
import com.priviza.rheinwerk_reader.navigation.favoriteservice.FavoriteListApiExecutor;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideAppInfoFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideAppModeFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideAppPreferenceFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideCompositeDisposableFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideDataManagerFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideDatabaseConnectorManagerFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideFavoriteApiDaoFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideFavoriteListApiManagerFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideFavoriteUiDaoFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideGoogleAnalyticManagerFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideSyncDownHighlightManagerFactory;
import com.priviza.rheinwerk_reader.navigation.modules.AppModule_ProvideTopicsMapHolderUtilFactory;
import com.priviza.rheinwerk_reader.navigation.modules.NetModule;
import com.priviza.rheinwerk_reader.navigation.modules.NetModule_ProvideApiServiceFactory;
import com.priviza.rheinwerk_reader.navigation.modules.NetModule_ProvideEbookServiceFactory;
import com.priviza.rheinwerk_reader.navigation.modules.NetModule_ProvideHostSelectionInterceptorFactory;
import com.priviza.rheinwerk_reader.navigation.modules.NetModule_ProvideUserServiceFactory;
import com.priviza.rheinwerk_reader.navigation.receivers.NetworkReceiver;
import com.priviza.rheinwerk_reader.navigation.receivers.NetworkReceiver_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.roomsync.AbstractDatabaseConnector_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.FavoriteSyncDown;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.FavoriteSyncUp;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.SyncFavoriteManager;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.SyncFavoriteManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.book.FavoriteBookDatabaseConnector;
import com.priviza.rheinwerk_reader.navigation.roomsync.favorite.list.FavoriteListDatabaseConnector;
import com.priviza.rheinwerk_reader.navigation.sync.serviceterms.TermsSyncManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncDownHighlightManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncDownHighlightManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncUpHighlightManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncUpHighlightManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.sync.synclastread.SyncUpLastReadManager;
import com.priviza.rheinwerk_reader.navigation.sync.synclastread.SyncUpLastReadManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseActivity_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.bookdetail.BookDetailFragment;
import com.priviza.rheinwerk_reader.navigation.ui.bookdetail.BookDetailFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.bookdetail.BookDetailPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.bookdetail.BookDetailPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadsFragment;
import com.priviza.rheinwerk_reader.navigation.ui.download.DownloadsFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteListCreateDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.delete.FavoriteDeleteDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.edit.FavoriteListChangeDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.entry.FavoriteEntryDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.select.FavoriteDropdownDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragment;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.library.TopicDropdownDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.library.TopicDropdownDialogFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginFragment;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginManager;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginManager_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchActivity;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchActivity_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchFragment;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice.ServiceDetailFragment;
import com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice.ServiceDetailFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncFragment;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncFragment_MembersInjector;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncPresenter_MembersInjector;
import com.priviza.rheinwerk_reader.notifications.NotificationManager;
import com.priviza.rheinwerk_reader.notifications.NotificationModule;
import com.priviza.rheinwerk_reader.notifications.NotificationModule_ProvideNotificationManagerFactory;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;
import com.priviza.rheinwerk_reader.utility.utils.TopicsMapHolderUtil;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). Providers are lazy: nothing is created before the first get(). */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is assigned exactly once, in initialize, and never reassigned afterwards.
   * AppMode's provider is passed to the ApiService factory.
   */
  private Provider<AppMode> provideAppModeProvider;
  private Provider<ApiService> provideApiServiceProvider;
  /**
   * Context comes from CoreModule, the one module that Builder.build() will not create by default.
   */
  private Provider<Context> provideContextProvider;
  private Provider<AppInfo> provideAppInfoProvider;
  private Provider<AppPreference> provideAppPreferenceProvider;
  /**
   * Unlike most of these fields, this provider is not wrapped in DoubleCheck. Nothing here caches
   * its result, so each get() runs the module method again.
   */
  private Provider<CompositeDisposable> provideCompositeDisposableProvider;
  /**
   * Built from the Context provider. DataManager is read directly by 30 of the 50 inject
   * overloads, more than any other dependency.
   */
  private Provider<DataManager> provideDataManagerProvider;
  private Provider<DatabaseConnectorManager> provideDatabaseConnectorManagerProvider;
  private Provider<EbookService> provideEbookServiceProvider;
  private Provider<FavoriteApiDao> provideFavoriteApiDaoProvider;
  private Provider<FavoriteListApiManager> provideFavoriteListApiManagerProvider;
  private Provider<FavoriteUiDao> provideFavoriteUiDaoProvider;
  private Provider<GoogleAnalyticManager> provideGoogleAnalyticManagerProvider;
  private Provider<HostSelectionInterceptor> provideHostSelectionInterceptorProvider;
  /**
   * Read only by the SettingFragment and SubscriptionManager injections.
   */
  private Provider<NotificationManager> provideNotificationManagerProvider;
  /**
   * Also unwrapped. Each get() goes back to the module, so its result is not shared through this
   * field.
   */
  private Provider<SyncDownHighlightManager> provideSyncDownHighlightManagerProvider;
  private Provider<TopicsMapHolderUtil> provideTopicsMapHolderUtilProvider;
  private Provider<UserService> provideUserServiceProvider;

  /**
   * Private, so components come only from Builder.build(). By the time this runs, build() has
   * already replaced absent optional modules with defaults.
   */
  private DaggerAppComponent(AppModule appModule, NetModule netModule, CoreModule coreModule,
                             NotificationModule notificationModule) {
    initialize(appModule, netModule, coreModule, notificationModule);
  }

  /**
   * A fresh Builder holds no modules. At least coreModule must be set before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each create call receives the current value of an earlier field, so a
   * provider must be assigned before any factory that takes it. For example, moving the Context
   * line below AppInfo's would hand AppInfo's factory null.
   */
  private void initialize(AppModule appModule, NetModule netModule, CoreModule coreModule,
                          NotificationModule notificationModule) {
    // AppMode takes no other provider, so it can come first. ApiService on the next line takes it.
    provideAppModeProvider = DoubleCheck.provider(AppModule_ProvideAppModeFactory.create(appModule));
    // Built from AppMode. EbookService and UserService further down reuse this cached ApiService
    // provider.
    provideApiServiceProvider = DoubleCheck.provider(NetModule_ProvideApiServiceFactory.create(netModule, provideAppModeProvider));
    // Context must be assigned before AppInfo, DataManager, FavoriteApiDao, FavoriteUiDao, the
    // analytics manager, HostSelectionInterceptor and TopicsMapHolderUtil, because all of their
    // factories take it.
    provideContextProvider = DoubleCheck.provider(CoreModule_ProvideContextFactory.create(coreModule));
    provideAppInfoProvider = DoubleCheck.provider(AppModule_ProvideAppInfoFactory.create(appModule, provideContextProvider));
    provideAppPreferenceProvider = DoubleCheck.provider(AppModule_ProvideAppPreferenceFactory.create(appModule));
    provideCompositeDisposableProvider = AppModule_ProvideCompositeDisposableFactory.create(appModule);
    // DataManager needs Context. It must be set before EbookService and HostSelectionInterceptor,
    // whose factories take it.
    provideDataManagerProvider = DoubleCheck.provider(AppModule_ProvideDataManagerFactory.create(appModule, provideContextProvider));
    provideDatabaseConnectorManagerProvider = DoubleCheck.provider(AppModule_ProvideDatabaseConnectorManagerFactory.create(appModule));
    // Takes both the ApiService and DataManager providers, so those two fields must already be
    // assigned at this point.
    provideEbookServiceProvider = DoubleCheck.provider(NetModule_ProvideEbookServiceFactory.create(netModule, provideApiServiceProvider, provideDataManagerProvider));
    provideFavoriteApiDaoProvider = DoubleCheck.provider(AppModule_ProvideFavoriteApiDaoFactory.create(appModule, provideContextProvider));
    provideFavoriteListApiManagerProvider = DoubleCheck.provider(AppModule_ProvideFavoriteListApiManagerFactory.create(appModule));
    // Takes Context and the unwrapped CompositeDisposable provider, while the dao itself is cached
    // by DoubleCheck.
    provideFavoriteUiDaoProvider = DoubleCheck.provider(AppModule_ProvideFavoriteUiDaoFactory.create(appModule, provideContextProvider, provideCompositeDisposableProvider));
    provideGoogleAnalyticManagerProvider = DoubleCheck.provider(AppModule_ProvideGoogleAnalyticManagerFactory.create(appModule, provideContextProvider));
    // Takes Context and DataManager. In this class, the only reader of the resulting provider is
    // inject(AppMode).
    provideHostSelectionInterceptorProvider = DoubleCheck.provider(NetModule_ProvideHostSelectionInterceptorFactory.create(netModule, provideContextProvider, provideDataManagerProvider));
    // NotificationModule defaults to a new instance in build(), so this provider exists even when
    // no module was supplied.
    provideNotificationManagerProvider = DoubleCheck.provider(NotificationModule_ProvideNotificationManagerFactory.create(notificationModule));
    // Unwrapped. Each of the four presenters that take it triggers its own module call.
    provideSyncDownHighlightManagerProvider = AppModule_ProvideSyncDownHighlightManagerFactory.create(appModule);
    provideTopicsMapHolderUtilProvider = DoubleCheck.provider(AppModule_ProvideTopicsMapHolderUtilFactory.create(appModule, provideContextProvider));
    // Built from the cached ApiService. FavoriteSyncDown, LoginManager, LoginPresenter,
    // SubscriptionManager, SynDataManager and SyncPresenter read it.
    provideUserServiceProvider = DoubleCheck.provider(NetModule_ProvideUserServiceFactory.create(netModule, provideApiServiceProvider));
  }

  @Override
  public void inject(App instance) {
    // The DatabaseConnectorManager created here is the same object that ClearAllDataManager, both
    // database connectors and FavoriteSyncUp receive.
    App_MembersInjector.injectDatabaseConnectorManager(instance, provideDatabaseConnectorManagerProvider.get());
  }

  @Override
  public void inject(AppMode instance) {
    // All three providers are cached, so the call order does not change which objects are set.
    // Fetching the interceptor may build Context and DataManager first.
    AppMode_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    AppMode_MembersInjector.injectContext(instance, provideContextProvider.get());
    AppMode_MembersInjector.injectHostSelectionInterceptor(instance, provideHostSelectionInterceptorProvider.get());
  }

  @Override
  public void inject(BaseEbookAdapter instance) {
    // Every adapter instance receives the same analytics manager and DataManager.
    BaseEbookAdapter_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    BaseEbookAdapter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
  }

  @Override
  public void inject(BookDetailFragment instance) {
    // TopicsMapHolderUtil is read only here, so its first creation happens on the first
    // BookDetailFragment injection.
    BookDetailFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    BookDetailFragment_MembersInjector.injectTopicsMapHolder(instance, provideTopicsMapHolderUtilProvider.get());
  }

  @Override
  public void inject(BookDetailPresenter instance) {
    // BookDetailPresenter has its own injector class and none of the shared presenter fields used
    // by the list presenters.
    BookDetailPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    BookDetailPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    BookDetailPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
  }

  @Override
  public void inject(ClearAllDataManager instance) {
    // The CompositeDisposable comes from the unwrapped provider. The DataManager, connector
    // manager and FavoriteApiDao are the cached instances.
    ClearAllDataManager_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    ClearAllDataManager_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    ClearAllDataManager_MembersInjector.injectDatabaseConnectorManager(instance, provideDatabaseConnectorManagerProvider.get());
    ClearAllDataManager_MembersInjector.injectFavoriteDao(instance, provideFavoriteApiDaoProvider.get());
  }

  @Override
  public void inject(DevicePresenter instance) {
    DevicePresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    DevicePresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    DevicePresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    DevicePresenter_MembersInjector.injectAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(DialogAppMode instance) {
    // Receives the same cached AppMode as every other target.
    DialogAppMode_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
  }

  @Override
  public void inject(DownloadPresenter instance) {
    // EbookPresenter_MembersInjector runs first for the five shared fields, then
    // DownloadPresenter_MembersInjector for the rest. DataManager is written by both, each time
    // with the one cached instance.
    EbookPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    EbookPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    EbookPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    // A separate get() on the unwrapped provider, so this presenter's SyncDownHighlightManager
    // comes from its own module call.
    EbookPresenter_MembersInjector.injectSyncDownHighlightManager(instance, provideSyncDownHighlightManagerProvider.get());
    EbookPresenter_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    DownloadPresenter_MembersInjector.injectEbookService(instance, provideEbookServiceProvider.get());
    DownloadPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    // Each DownloadPresenter injection draws its own call on the CompositeDisposable provider.
    DownloadPresenter_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
  }

  @Override
  public void inject(DownloadsFragment instance) {
    // DownloadsFragment gets only the analytics manager.
    DownloadsFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(EbookContainFragment instance) {
    // EbookContainFragment needs only DataManager.
    EbookContainFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
  }

  @Override
  public void inject(EbookLoading instance) {
    // EbookLoading gets EbookService, DataManager, AppMode and AppInfo. EbookService may be the
    // first thing to build ApiService and AppMode.
    EbookLoading_MembersInjector.injectEbookService(instance, provideEbookServiceProvider.get());
    EbookLoading_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    EbookLoading_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    EbookLoading_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
  }

  @Override
  public void inject(FavoriteApiExecutor instance) {
    // Filled through the instance's own setters, in the order EbookService, DataManager,
    // CompositeDisposable, FavoriteApiDao.
    instance.setEbookService(provideEbookServiceProvider.get());
    instance.setDataManager(provideDataManagerProvider.get());
    instance.setCompositeSubscription(provideCompositeDisposableProvider.get());
    instance.setFavoriteDao(provideFavoriteApiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteBookDatabaseConnector instance) {
    // AbstractDatabaseConnector_MembersInjector sets the DatabaseConnectorManager. The other two
    // dependencies go through the instance's setters.
    AbstractDatabaseConnector_MembersInjector.injectDatabaseConnectorManager(instance, provideDatabaseConnectorManagerProvider.get());
    instance.setFavoriteListApiManager(provideFavoriteListApiManagerProvider.get());
    instance.setFavoriteDao(provideFavoriteApiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteDeleteDialogFragment instance) {
    // Gets FavoriteUiDao, not FavoriteApiDao. The entry, change and create dialogs below are wired
    // the same way.
    instance.setFavoriteDao(provideFavoriteUiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteDropdownDialogFragment instance) {
    // The dropdown dialog takes DataManager only, no dao.
    instance.setDataManager(provideDataManagerProvider.get());
  }

  @Override
  public void inject(FavoriteEntryDialogFragment instance) {
    instance.setFavoriteDao(provideFavoriteUiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteListApiExecutor instance) {
    // Wired identically to inject(FavoriteApiExecutor): the same four dependencies through setters
    // of the same names.
    instance.setEbookService(provideEbookServiceProvider.get());
    instance.setDataManager(provideDataManagerProvider.get());
    instance.setCompositeSubscription(provideCompositeDisposableProvider.get());
    instance.setFavoriteDao(provideFavoriteApiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteListChangeDialogFragment instance) {
    instance.setFavoriteDao(provideFavoriteUiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteListCreateDialogFragment instance) {
    instance.setFavoriteDao(provideFavoriteUiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteListDatabaseConnector instance) {
    // Wired the same as inject(FavoriteBookDatabaseConnector).
    AbstractDatabaseConnector_MembersInjector.injectDatabaseConnectorManager(instance, provideDatabaseConnectorManagerProvider.get());
    instance.setFavoriteListApiManager(provideFavoriteListApiManagerProvider.get());
    instance.setFavoriteDao(provideFavoriteApiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteSyncDown instance) {
    // Pulls from the cached DataManager, UserService and FavoriteApiDao.
    instance.setDataManager(provideDataManagerProvider.get());
    instance.setUserService(provideUserServiceProvider.get());
    instance.setFavoriteDao(provideFavoriteApiDaoProvider.get());
  }

  @Override
  public void inject(FavoriteSyncUp instance) {
    // FavoriteSyncUp gets only the DatabaseConnectorManager.
    instance.setDatabaseConnectorManager(provideDatabaseConnectorManagerProvider.get());
  }

  @Override
  public void inject(LibraryFragment instance) {
    // LibraryFragment gets DataManager and the analytics manager.
    LibraryFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    LibraryFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(LibraryPresenter instance) {
    // Gets the same five shared presenter fields as DownloadPresenter, then LibraryPresenter's own
    // four. DataManager and AppInfo are each written twice with one cached value.
    EbookPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    EbookPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    EbookPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    EbookPresenter_MembersInjector.injectSyncDownHighlightManager(instance, provideSyncDownHighlightManagerProvider.get());
    EbookPresenter_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    LibraryPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    LibraryPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    LibraryPresenter_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    LibraryPresenter_MembersInjector.injectEbookService(instance, provideEbookServiceProvider.get());
  }

  @Override
  public void inject(LoginFragment instance) {
    // LoginHandlerFragment_MembersInjector runs first, then LoginFragment_MembersInjector. Both
    // write DataManager from the same cached provider.
    LoginHandlerFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    LoginFragment_MembersInjector.injectAppPreference(instance, provideAppPreferenceProvider.get());
    LoginFragment_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    LoginFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    LoginFragment_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    LoginFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(LoginManager instance) {
    // LoginManager gets UserService, a CompositeDisposable of its own and Context.
    LoginManager_MembersInjector.injectUserService(instance, provideUserServiceProvider.get());
    LoginManager_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    LoginManager_MembersInjector.injectContext(instance, provideContextProvider.get());
  }

  @Override
  public void inject(LoginPresenter instance) {
    // Four LoginHandlerPresenter fields, shared with SyncPresenter, come first. Then comes
    // ApiService, which no other inject overload reads directly.
    LoginHandlerPresenter_MembersInjector.injectUserService(instance, provideUserServiceProvider.get());
    LoginHandlerPresenter_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    LoginHandlerPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    LoginHandlerPresenter_MembersInjector.injectAppPreference(instance, provideAppPreferenceProvider.get());
    LoginPresenter_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
  }

  @Override
  public void inject(MainActivity instance) {
    // DataManager is written by three injector classes in turn and the analytics manager by two.
    // All writes receive the same cached instances.
    BaseActivity_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    NavigationActivity_MembersInjector.injectAppPreference(instance, provideAppPreferenceProvider.get());
    NavigationActivity_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    NavigationActivity_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    MainActivity_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    MainActivity_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    MainActivity_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
  }

  @Override
  public void inject(MainPresenter instance) {
    // MainPresenter takes only AppMode and AppInfo.
    MainPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    MainPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
  }

  @Override
  public void inject(NetworkReceiver instance) {
    // NetworkReceiver gets DataManager, AppInfo and AppMode.
    NetworkReceiver_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    NetworkReceiver_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    NetworkReceiver_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
  }

  @Override
  public void inject(ReadingListFragment instance) {
    // ReadingListFragment gets only the analytics manager.
    ReadingListFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(ReadingListPresenter instance) {
    // After the five shared presenter fields, its own fields go through setters. Like the favorite
    // dialogs, it takes FavoriteUiDao.
    EbookPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    EbookPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    EbookPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    EbookPresenter_MembersInjector.injectSyncDownHighlightManager(instance, provideSyncDownHighlightManagerProvider.get());
    EbookPresenter_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    instance.setDataManager(provideDataManagerProvider.get());
    instance.setCompositeSubscription(provideCompositeDisposableProvider.get());
    instance.setFavoriteDao(provideFavoriteUiDaoProvider.get());
  }

  @Override
  public void inject(SearchActivity instance) {
    // SearchActivity goes through the BaseActivity step, then gets its analytics manager.
    BaseActivity_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    SearchActivity_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(SearchFragment instance) {
    // SearchFragment gets the analytics manager and DataManager.
    SearchFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    SearchFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
  }

  @Override
  public void inject(SearchPresenter instance) {
    // Gets the five shared presenter fields, then SearchPresenter's own CompositeDisposable,
    // EbookService and DataManager.
    EbookPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    EbookPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    EbookPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    EbookPresenter_MembersInjector.injectSyncDownHighlightManager(instance, provideSyncDownHighlightManagerProvider.get());
    EbookPresenter_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    SearchPresenter_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    SearchPresenter_MembersInjector.injectEbookService(instance, provideEbookServiceProvider.get());
    SearchPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
  }

  @Override
  public void inject(ServiceDetailFragment instance) {
    // ServiceDetailFragment gets only the analytics manager.
    ServiceDetailFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(SettingFragment instance) {
    // One of two targets given the NotificationManager. It also draws its own CompositeDisposable.
    SettingFragment_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    SettingFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    SettingFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    SettingFragment_MembersInjector.injectNotificationManager(instance, provideNotificationManagerProvider.get());
    SettingFragment_MembersInjector.injectCompositeDisposable(instance, provideCompositeDisposableProvider.get());
  }

  @Override
  public void inject(SettingPresenter instance) {
    // SettingPresenter takes AppMode and DataManager.
    SettingPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    SettingPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
  }

  @Override
  public void inject(SubscriptionManager instance) {
    // Touches nine providers, so a first call here can build a large part of the cached graph at
    // once.
    SubscriptionManager_MembersInjector.injectEbookService(instance, provideEbookServiceProvider.get());
    SubscriptionManager_MembersInjector.injectUserService(instance, provideUserServiceProvider.get());
    SubscriptionManager_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    SubscriptionManager_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    SubscriptionManager_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    SubscriptionManager_MembersInjector.injectContext(instance, provideContextProvider.get());
    SubscriptionManager_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    SubscriptionManager_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
    SubscriptionManager_MembersInjector.injectNotificationManager(instance, provideNotificationManagerProvider.get());
  }

  @Override
  public void inject(SynDataManager instance) {
    // Same set as SubscriptionManager, without NotificationManager.
    SynDataManager_MembersInjector.injectEbookService(instance, provideEbookServiceProvider.get());
    SynDataManager_MembersInjector.injectUserService(instance, provideUserServiceProvider.get());
    SynDataManager_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    SynDataManager_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
    SynDataManager_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    SynDataManager_MembersInjector.injectContext(instance, provideContextProvider.get());
    SynDataManager_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    SynDataManager_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(SyncActivity instance) {
    // SyncActivity gets only the BaseActivity DataManager.
    BaseActivity_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
  }

  @Override
  public void inject(SyncDownHighlightManager instance) {
    // Injecting an instance sets Context and AppMode. This class does not pass the objects from
    // provideSyncDownHighlightManagerProvider through this method.
    SyncDownHighlightManager_MembersInjector.injectContext(instance, provideContextProvider.get());
    SyncDownHighlightManager_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
  }

  @Override
  public void inject(SyncFavoriteManager instance) {
    // SyncFavoriteManager takes DataManager only.
    SyncFavoriteManager_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
  }

  @Override
  public void inject(SyncFragment instance) {
    // Goes through the LoginHandlerFragment step, then gets its own CompositeDisposable and
    // analytics manager.
    LoginHandlerFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    SyncFragment_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    SyncFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  @Override
  public void inject(SyncPresenter instance) {
    // The four LoginHandlerPresenter fields come first, as for LoginPresenter, followed by
    // DataManager and AppInfo.
    LoginHandlerPresenter_MembersInjector.injectUserService(instance, provideUserServiceProvider.get());
    LoginHandlerPresenter_MembersInjector.injectCompositeSubscription(instance, provideCompositeDisposableProvider.get());
    LoginHandlerPresenter_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
    LoginHandlerPresenter_MembersInjector.injectAppPreference(instance, provideAppPreferenceProvider.get());
    SyncPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    SyncPresenter_MembersInjector.injectAppInfo(instance, provideAppInfoProvider.get());
  }

  @Override
  public void inject(SyncUpHighlightManager instance) {
    // Wired like SyncDownHighlightManager: Context and AppMode.
    SyncUpHighlightManager_MembersInjector.injectContext(instance, provideContextProvider.get());
    SyncUpHighlightManager_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
  }

  @Override
  public void inject(SyncUpLastReadManager instance) {
    // SyncUpLastReadManager takes only AppMode.
    SyncUpLastReadManager_MembersInjector.injectAppMode(instance, provideAppModeProvider.get());
  }

  @Override
  public void inject(TermsSyncManager instance) {
    // AppInfo is the only dependency, set through a setter.
    instance.setAppInfo(provideAppInfoProvider.get());
  }

  @Override
  public void inject(TopicDropdownDialogFragment instance) {
    // TopicDropdownDialogFragment gets DataManager and the analytics manager.
    TopicDropdownDialogFragment_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    TopicDropdownDialogFragment_MembersInjector.injectGoogleAnalyticManager(instance, provideGoogleAnalyticManagerProvider.get());
  }

  /**
   * Collects modules before build(). Each setter may be called more than once, and the last value
   * wins.
   */
  public static final class Builder {
    /**
     * The module fields stay null until set or until build() fills in defaults.
     */
    private AppModule appModule;
    private NetModule netModule;
    private CoreModule coreModule;
    private NotificationModule notificationModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws NullPointerException for null, so passing null cannot reset a module
      // to its default.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder coreModule(CoreModule coreModule) {
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }

    public Builder notificationModule(NotificationModule notificationModule) {
      this.notificationModule = Preconditions.checkNotNull(notificationModule);
      return this;
    }

    /**
     * May be called repeatedly. Each call returns a new component with its own DoubleCheck caches,
     * so objects cached by one component are not returned by another.
     */
    public AppComponent build() {
      // A missing AppModule is replaced by a new instance and written back into the builder, so a
      // later build() reuses it. The same holds for NetModule and NotificationModule.
      if (appModule == null) {
        appModule = new AppModule();
      }
      if (netModule == null) {
        netModule = new NetModule();
      }
      // CoreModule has no default. checkBuilderRequirement throws IllegalStateException if
      // coreModule was never set.
      Preconditions.checkBuilderRequirement(coreModule, CoreModule.class);
      if (notificationModule == null) {
        notificationModule = new NotificationModule();
      }
      // All four modules are non-null here. The constructor passes them to initialize, which wires
      // every provider.
      return new DaggerAppComponent(appModule, netModule, coreModule, notificationModule);
    }
  }
}
