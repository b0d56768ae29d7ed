/*
 * Wraps AppModule.provideDatabaseConnectorManager as a Provider; the module reference is its only
 * state, and get returns whatever the module builds after a null check.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideDatabaseConnectorManagerFactory implements Provider<DatabaseConnectorManager> {
  private final AppModule module;

  public AppModule_ProvideDatabaseConnectorManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DatabaseConnectorManager get() {
    // Each call reaches the module anew, which constructs another DatabaseConnectorManager;
    // nothing is cached in this factory.
    return provideDatabaseConnectorManager(module);
  }

  public static AppModule_ProvideDatabaseConnectorManagerFactory create(AppModule module) {
    return new AppModule_ProvideDatabaseConnectorManagerFactory(module);
  }

  public static DatabaseConnectorManager provideDatabaseConnectorManager(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabaseConnectorManager());
  }
}
