/*
 * Static setters that fill LoginFragment's package-visible preference store, app info, data
 * manager, app mode and analytics manager. Each one is a plain assignment, so a null argument
 * leaves the field null and any earlier value is dropped.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class LoginFragment_MembersInjector {
  public static void injectAppPreference(LoginFragment instance, AppPreference appPreference) {
    instance.appPreference = appPreference;
  }

  public static void injectAppInfo(LoginFragment instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }

  /**
   * The data manager given here is the one the fragment reads whenever it uses this field.
   */
  public static void injectDataManager(LoginFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppMode(LoginFragment instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectGoogleAnalyticManager(LoginFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
