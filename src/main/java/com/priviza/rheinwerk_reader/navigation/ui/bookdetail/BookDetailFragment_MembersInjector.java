package com.priviza.rheinwerk_reader.navigation.ui.bookdetail;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.utility.utils.TopicsMapHolderUtil;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class BookDetailFragment_MembersInjector {
  public static void injectGoogleAnalyticManager(BookDetailFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }

  public static void injectTopicsMapHolder(BookDetailFragment instance, TopicsMapHolderUtil topicsMapHolder) {
    instance.topicsMapHolder = topicsMapHolder;
  }
}
