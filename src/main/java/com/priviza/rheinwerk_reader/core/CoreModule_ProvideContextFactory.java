/*
 * Supplies the Context held by a CoreModule as a javax.inject Provider, passing each get() through
 * to the module.
 */
package com.priviza.rheinwerk_reader.core;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideContextFactory implements Provider<Context> {
  private final CoreModule module;

  public CoreModule_ProvideContextFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static CoreModule_ProvideContextFactory create(CoreModule module) {
    return new CoreModule_ProvideContextFactory(module);
  }

  public static Context provideContext(CoreModule instance) {
    // checkNotNullFromProvides throws if the module's provideContext() returns null, so callers
    // never receive a null Context.
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
