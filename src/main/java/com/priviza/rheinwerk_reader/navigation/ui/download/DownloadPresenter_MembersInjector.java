/*
 * Static setters for DownloadPresenter's package-visible ebook service, data manager and composite
 * disposable fields. Each one is a plain assignment that replaces the earlier value.
 */
package com.priviza.rheinwerk_reader.navigation.ui.download;

import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class DownloadPresenter_MembersInjector {
  public static void injectEbookService(DownloadPresenter instance, EbookService ebookService) {
    instance.ebookService = ebookService;
  }

  public static void injectDataManager(DownloadPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  /**
   * This only reassigns the field. Any disposables held by the previous container are not cleared
   * here.
   */
  public static void injectCompositeSubscription(DownloadPresenter instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }
}
