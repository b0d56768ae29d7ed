package com.priviza.rheinwerk_reader.navigation.ui.favorite;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class ReadingListFragment_MembersInjector {
  public static void injectGoogleAnalyticManager(ReadingListFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
