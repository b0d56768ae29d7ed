/*
 * Adapts AppModule.provideFavoriteListApiManager to the Provider interface; it needs no other
 * dependency, so the module reference is its only field.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.navigation.datamanager.FavoriteListApiManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideFavoriteListApiManagerFactory implements Provider<FavoriteListApiManager> {
  private final AppModule module;

  public AppModule_ProvideFavoriteListApiManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FavoriteListApiManager get() {
    // Every call constructs a new FavoriteListApiManager through the module, because neither this
    // factory nor the module method keeps one.
    return provideFavoriteListApiManager(module);
  }

  public static AppModule_ProvideFavoriteListApiManagerFactory create(AppModule module) {
    return new AppModule_ProvideFavoriteListApiManagerFactory(module);
  }

  public static FavoriteListApiManager provideFavoriteListApiManager(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideFavoriteListApiManager());
  }
}
