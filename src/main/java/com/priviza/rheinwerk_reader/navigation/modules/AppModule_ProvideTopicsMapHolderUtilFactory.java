/*
 * Supplies a TopicsMapHolderUtil through AppModule: get() pulls a Context from the context
 * provider and passes it, with the module, to the static provideTopicsMapHolderUtil. That method
 * calls the module and passes the result through Preconditions.checkNotNullFromProvides, which
 * throws if the module returned null.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;
import com.priviza.rheinwerk_reader.utility.utils.TopicsMapHolderUtil;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideTopicsMapHolderUtilFactory implements Provider<TopicsMapHolderUtil> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideTopicsMapHolderUtilFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TopicsMapHolderUtil get() {
    // Each call asks the context provider again and calls the module again; this factory caches
    // nothing itself.
    return provideTopicsMapHolderUtil(module, contextProvider.get());
  }

  public static AppModule_ProvideTopicsMapHolderUtilFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideTopicsMapHolderUtilFactory(module, contextProvider);
  }

  public static TopicsMapHolderUtil provideTopicsMapHolderUtil(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideTopicsMapHolderUtil(context));
  }
}
