package com.priviza.rheinwerk_reader.navigation.ui.sync;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SyncFragment_MembersInjector {
  public static void injectCompositeSubscription(SyncFragment instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }

  public static void injectGoogleAnalyticManager(SyncFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
