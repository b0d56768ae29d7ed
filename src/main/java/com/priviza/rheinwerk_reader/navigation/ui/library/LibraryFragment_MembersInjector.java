package com.priviza.rheinwerk_reader.navigation.ui.library;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class LibraryFragment_MembersInjector {
  public static void injectDataManager(LibraryFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectGoogleAnalyticManager(LibraryFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
