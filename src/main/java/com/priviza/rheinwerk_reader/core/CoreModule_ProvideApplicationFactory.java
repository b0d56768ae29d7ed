/*
 * Supplies the Application held by a CoreModule as a javax.inject Provider, passing each get()
 * through to the module.
 */
package com.priviza.rheinwerk_reader.core;

import android.app.Application;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideApplicationFactory implements Provider<Application> {
  private final CoreModule module;

  public CoreModule_ProvideApplicationFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication(module);
  }

  public static CoreModule_ProvideApplicationFactory create(CoreModule module) {
    return new CoreModule_ProvideApplicationFactory(module);
  }

  public static Application provideApplication(CoreModule instance) {
    // checkNotNullFromProvides throws if the module's provideApplication() returns null, so
    // callers never receive a null Application.
    return Preconditions.checkNotNullFromProvides(instance.provideApplication());
  }
}
