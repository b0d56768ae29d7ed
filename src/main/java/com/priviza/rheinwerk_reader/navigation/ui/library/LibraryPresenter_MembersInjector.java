/*
 * Static setters for LibraryPresenter's package-visible data manager, app info, composite
 * disposable and ebook service fields. Each one is a plain assignment that overwrites the earlier
 * value without a null check.
 */
package com.priviza.rheinwerk_reader.navigation.ui.library;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class LibraryPresenter_MembersInjector {
  public static void injectDataManager(LibraryPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppInfo(LibraryPresenter instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }

  /**
   * Reassigning the container does not dispose of what the previous one held.
   */
  public static void injectCompositeSubscription(LibraryPresenter instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }

  public static void injectEbookService(LibraryPresenter instance, EbookService ebookService) {
    instance.ebookService = ebookService;
  }
}
