/*
 * Static setters that assign a data manager, an analytics manager and an app mode to
 * MainActivity's package-visible fields. Each one is a single assignment that replaces any earlier
 * value.
 */
package com.priviza.rheinwerk_reader.navigation.ui.main;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class MainActivity_MembersInjector {
  public static void injectDataManager(MainActivity instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectGoogleAnalyticManager(MainActivity instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }

  public static void injectAppMode(MainActivity instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
