/*
 * Static setters that put an app preference store, a data manager and an analytics manager into
 * NavigationActivity's package-visible fields. Each one is a plain assignment.
 */
package com.priviza.rheinwerk_reader.navigation.ui.base;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class NavigationActivity_MembersInjector {
  /**
   * This replaces any earlier value, and a null argument is stored as null.
   */
  public static void injectAppPreference(NavigationActivity instance, AppPreference appPreference) {
    instance.appPreference = appPreference;
  }

  public static void injectDataManager(NavigationActivity instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectGoogleAnalyticManager(NavigationActivity instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
