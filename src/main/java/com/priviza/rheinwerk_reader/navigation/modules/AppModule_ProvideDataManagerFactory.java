/*
 * Builds a DataManager through AppModule.provideDataManager. The Context is pulled from
 * contextProvider only when get runs, not when the factory is constructed, and create is a static
 * equivalent of the constructor.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideDataManagerFactory implements Provider<DataManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideDataManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataManager get() {
    // Each call reaches the module, which constructs a new DataManager; this factory holds no
    // instance of its own.
    return provideDataManager(module, contextProvider.get());
  }

  public static AppModule_ProvideDataManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideDataManagerFactory(module, contextProvider);
  }

  /**
   * Static entry for callers that already hold a Context; the null check turns a null module
   * result into an immediate exception.
   */
  public static DataManager provideDataManager(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDataManager(context));
  }
}
