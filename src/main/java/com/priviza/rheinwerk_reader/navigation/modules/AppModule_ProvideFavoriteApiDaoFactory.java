/*
 * Resolves a FavoriteApiDao through AppModule.provideFavoriteApiDao, which takes the DAO from the
 * Room database for the given Context. The Context provider is queried on every get, and the
 * module's result is null-checked before it is returned.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideFavoriteApiDaoFactory implements Provider<FavoriteApiDao> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideFavoriteApiDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FavoriteApiDao get() {
    // The database lookup runs again on each call; any reuse of the DAO depends on the holder of
    // this factory.
    return provideFavoriteApiDao(module, contextProvider.get());
  }

  public static AppModule_ProvideFavoriteApiDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideFavoriteApiDaoFactory(module, contextProvider);
  }

  public static FavoriteApiDao provideFavoriteApiDao(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideFavoriteApiDao(context));
  }
}
