package com.priviza.rheinwerk_reader.navigation.ui.adapter;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class BaseEbookAdapter_MembersInjector {
  public static void injectGoogleAnalyticManager(BaseEbookAdapter instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }

  public static void injectDataManager(BaseEbookAdapter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
