/*
 * Adapts AppModule.provideSyncDownHighlightManager to the Provider interface, holding only the
 * module reference and calling it on demand.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncDownHighlightManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideSyncDownHighlightManagerFactory implements Provider<SyncDownHighlightManager> {
  private final AppModule module;

  public AppModule_ProvideSyncDownHighlightManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SyncDownHighlightManager get() {
    // Matching the unscoped binding in AppModule, each call produces a new
    // SyncDownHighlightManager, so two consumers never share one through this factory.
    return provideSyncDownHighlightManager(module);
  }

  public static AppModule_ProvideSyncDownHighlightManagerFactory create(AppModule module) {
    return new AppModule_ProvideSyncDownHighlightManagerFactory(module);
  }

  public static SyncDownHighlightManager provideSyncDownHighlightManager(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSyncDownHighlightManager());
  }
}
