package com.priviza.rheinwerk_reader.navigation.ui.search;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SearchFragment_MembersInjector {
  public static void injectGoogleAnalyticManager(SearchFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }

  public static void injectDataManager(SearchFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
