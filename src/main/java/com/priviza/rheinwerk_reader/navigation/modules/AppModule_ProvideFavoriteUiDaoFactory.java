/*
 * Connects the two inputs of AppModule.provideFavoriteUiDao. On each get it asks contextProvider
 * for the Context and compositeDisposableProvider for a CompositeDisposable, then lets the module
 * wrap the Room DAO in FavoriteUiDaoAsyncWrapper; the result is null-checked before it is handed
 * out.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteUiDao;
import dagger.internal.Preconditions;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideFavoriteUiDaoFactory implements Provider<FavoriteUiDao> {
  private final AppModule module;
  private final Provider<Context> contextProvider;
  /**
   * Read once per get, so with the unscoped AppModule binding behind it each call hands the module
   * a new container.
   */
  private final Provider<CompositeDisposable> compositeDisposableProvider;

  public AppModule_ProvideFavoriteUiDaoFactory(AppModule module, Provider<Context> contextProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.compositeDisposableProvider = compositeDisposableProvider;
  }

  @Override
  public FavoriteUiDao get() {
    // Arguments are resolved in order, Context first, and then passed to the static helper.
    return provideFavoriteUiDao(module, contextProvider.get(), compositeDisposableProvider.get());
  }

  public static AppModule_ProvideFavoriteUiDaoFactory create(AppModule module, Provider<Context> contextProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
    return new AppModule_ProvideFavoriteUiDaoFactory(module, contextProvider, compositeDisposableProvider);
  }

  /**
   * Static path for callers that supply both dependencies themselves, with the same null check on
   * the module's result.
   */
  public static FavoriteUiDao provideFavoriteUiDao(AppModule instance, Context context, CompositeDisposable compositeDisposable) {
    return Preconditions.checkNotNullFromProvides(instance.provideFavoriteUiDao(context, compositeDisposable));
  }
}
