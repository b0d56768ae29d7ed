package com.priviza.rheinwerk_reader.navigation.ui.download;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class DownloadsFragment_MembersInjector {
  public static void injectGoogleAnalyticManager(DownloadsFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
