/*
 * Exposes AppModule.provideAppMode as a Provider. Each get calls the module again, and the module
 * constructs a new AppMode, so the factory itself never reuses an instance; the constructor and
 * the static create build the same wrapper.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideAppModeFactory implements Provider<AppMode> {
  private final AppModule module;

  public AppModule_ProvideAppModeFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppMode get() {
    return provideAppMode(module);
  }

  public static AppModule_ProvideAppModeFactory create(AppModule module) {
    return new AppModule_ProvideAppModeFactory(module);
  }

  public static AppMode provideAppMode(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppMode());
  }
}
