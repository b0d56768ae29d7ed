/*
 * Adapts AppModule.provideAppPreference to the Provider interface; get delegates to the static
 * helper, which calls the module and passes the result through checkNotNullFromProvides.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppModule_ProvideAppPreferenceFactory implements Provider<AppPreference> {
  private final AppModule module;

  public AppModule_ProvideAppPreferenceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppPreference get() {
    return provideAppPreference(module);
  }

  public static AppModule_ProvideAppPreferenceFactory create(AppModule module) {
    return new AppModule_ProvideAppPreferenceFactory(module);
  }

  public static AppPreference provideAppPreference(AppModule instance) {
    // Whatever AppPreference.getInstance hands back is checked here, so a null fails at injection
    // time rather than on first use.
    return Preconditions.checkNotNullFromProvides(instance.provideAppPreference());
  }
}
