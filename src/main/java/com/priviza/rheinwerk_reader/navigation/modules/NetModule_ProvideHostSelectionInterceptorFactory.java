/*
 * Supplies the HostSelectionInterceptor: get() pulls a Context and a DataManager and hands them,
 * with the NetModule, to the static provideHostSelectionInterceptor. That method calls the module
 * and throws when the result is null. It depends on DataManager rather than AppMode, matching the
 * module method it calls.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class NetModule_ProvideHostSelectionInterceptorFactory implements Provider<HostSelectionInterceptor> {
  private final NetModule module;
  private final Provider<Context> contextProvider;
  private final Provider<DataManager> dataManagerProvider;

  public NetModule_ProvideHostSelectionInterceptorFactory(NetModule module, Provider<Context> contextProvider, Provider<DataManager> dataManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public HostSelectionInterceptor get() {
    // Both providers are queried on every get(). The module method then reads the stored mode
    // again from DataManager each time it runs.
    return provideHostSelectionInterceptor(module, contextProvider.get(), dataManagerProvider.get());
  }

  public static NetModule_ProvideHostSelectionInterceptorFactory create(NetModule module, Provider<Context> contextProvider, Provider<DataManager> dataManagerProvider) {
    return new NetModule_ProvideHostSelectionInterceptorFactory(module, contextProvider, dataManagerProvider);
  }

  public static HostSelectionInterceptor provideHostSelectionInterceptor(NetModule instance, Context context, DataManager dataManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideHostSelectionInterceptor(context, dataManager));
  }
}
