/*
 * Supplies an EbookService: get() resolves an ApiService and a DataManager from their providers.
 * It passes both, with the NetModule, to the static provideEbookService, which calls the module
 * and throws if the result is null. create() matches the constructor argument for argument.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class NetModule_ProvideEbookServiceFactory implements Provider<EbookService> {
  private final NetModule module;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<DataManager> dataManagerProvider;

  public NetModule_ProvideEbookServiceFactory(NetModule module, Provider<ApiService> apiServiceProvider, Provider<DataManager> dataManagerProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public EbookService get() {
    // The ApiService provider is asked first, then the DataManager provider. If either throws, the
    // module method is never reached and nothing is built.
    return provideEbookService(module, apiServiceProvider.get(), dataManagerProvider.get());
  }

  public static NetModule_ProvideEbookServiceFactory create(NetModule module, Provider<ApiService> apiServiceProvider, Provider<DataManager> dataManagerProvider) {
    return new NetModule_ProvideEbookServiceFactory(module, apiServiceProvider, dataManagerProvider);
  }

  public static EbookService provideEbookService(NetModule instance, ApiService apiService, DataManager dataManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideEbookService(apiService, dataManager));
  }
}
