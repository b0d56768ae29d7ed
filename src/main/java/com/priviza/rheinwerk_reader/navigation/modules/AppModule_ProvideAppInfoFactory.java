/*
 * Adapts AppModule.provideAppInfo to the Provider interface. get resolves the Context from its
 * provider at call time and passes it to the module, which constructs a new AppInfo on each call
 * because the factory keeps no instance. The static provideAppInfo lets callers skip the Provider
 * entirely and rejects a null result.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideAppInfoFactory implements Provider<AppInfo> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideAppInfoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppInfo get() {
    return provideAppInfo(module, contextProvider.get());
  }

  public static AppModule_ProvideAppInfoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideAppInfoFactory(module, contextProvider);
  }

  public static AppInfo provideAppInfo(AppModule instance, Context context) {
    // A null returned by the module method raises a NullPointerException here instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAppInfo(context));
  }
}
