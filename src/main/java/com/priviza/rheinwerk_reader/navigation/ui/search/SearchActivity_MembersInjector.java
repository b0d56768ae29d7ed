package com.priviza.rheinwerk_reader.navigation.ui.search;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SearchActivity_MembersInjector {
  public static void injectGoogleAnalyticManager(SearchActivity instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
