/*
 * Supplies an ApiService through NetModule.provideApiService, using the AppMode it pulls on each
 * get(). The static provideApiService throws if the module returns null, and create() only wraps
 * the constructor.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class NetModule_ProvideApiServiceFactory implements Provider<ApiService> {
  private final NetModule module;
  private final Provider<AppMode> appModeProvider;

  public NetModule_ProvideApiServiceFactory(NetModule module, Provider<AppMode> appModeProvider) {
    this.module = module;
    this.appModeProvider = appModeProvider;
  }

  @Override
  public ApiService get() {
    // The AppMode is fetched only when get() runs, not at construction, so this factory can be
    // built before an AppMode exists.
    return provideApiService(module, appModeProvider.get());
  }

  public static NetModule_ProvideApiServiceFactory create(NetModule module, Provider<AppMode> appModeProvider) {
    return new NetModule_ProvideApiServiceFactory(module, appModeProvider);
  }

  public static ApiService provideApiService(NetModule instance, AppMode appMode) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiService(appMode));
  }
}
