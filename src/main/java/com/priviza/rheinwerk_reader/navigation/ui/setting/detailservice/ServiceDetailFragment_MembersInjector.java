package com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class ServiceDetailFragment_MembersInjector {
  public static void injectGoogleAnalyticManager(ServiceDetailFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
