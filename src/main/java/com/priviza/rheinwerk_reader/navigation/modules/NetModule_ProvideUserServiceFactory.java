/*
 * Supplies a UserService: get() pulls an ApiService and passes it, with the NetModule, to the
 * static provideUserService. That method calls the module and throws if it returns null; create()
 * just wraps the constructor.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class NetModule_ProvideUserServiceFactory implements Provider<UserService> {
  private final NetModule module;
  private final Provider<ApiService> apiServiceProvider;

  public NetModule_ProvideUserServiceFactory(NetModule module, Provider<ApiService> apiServiceProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public UserService get() {
    // The ApiService is resolved on every call, so whether two UserService lookups share one
    // ApiService depends on how that provider is scoped.
    return provideUserService(module, apiServiceProvider.get());
  }

  public static NetModule_ProvideUserServiceFactory create(NetModule module, Provider<ApiService> apiServiceProvider) {
    return new NetModule_ProvideUserServiceFactory(module, apiServiceProvider);
  }

  public static UserService provideUserService(NetModule instance, ApiService apiService) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserService(apiService));
  }
}
