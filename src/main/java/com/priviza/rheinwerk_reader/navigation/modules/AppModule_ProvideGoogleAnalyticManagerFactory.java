/*
 * Provider for GoogleAnalyticManager backed by AppModule.provideGoogleAnalyticManager, which calls
 * GoogleAnalyticManager.getInstance with the Context instead of constructing an object. The
 * Context is resolved from contextProvider at each get, and the result passes through the null
 * check of checkNotNullFromProvides.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideGoogleAnalyticManagerFactory implements Provider<GoogleAnalyticManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideGoogleAnalyticManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleAnalyticManager get() {
    // The Context is fetched here, lazily, rather than stored when the factory is created.
    return provideGoogleAnalyticManager(module, contextProvider.get());
  }

  public static AppModule_ProvideGoogleAnalyticManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideGoogleAnalyticManagerFactory(module, contextProvider);
  }

  /**
   * Callers that already hold a module and a Context can obtain the manager without building a
   * factory.
   */
  public static GoogleAnalyticManager provideGoogleAnalyticManager(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideGoogleAnalyticManager(context));
  }
}
