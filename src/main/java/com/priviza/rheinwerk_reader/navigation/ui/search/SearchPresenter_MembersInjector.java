/*
 * Static setters that write a CompositeDisposable, an EbookService and a DataManager into the
 * non-private fields of a SearchPresenter. Each one only assigns its argument without checking for
 * null, and the fields are independent, so the order of the calls does not matter.
 */
package com.priviza.rheinwerk_reader.navigation.ui.search;

import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SearchPresenter_MembersInjector {
  public static void injectCompositeSubscription(SearchPresenter instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }

  public static void injectEbookService(SearchPresenter instance, EbookService ebookService) {
    instance.ebookService = ebookService;
  }

  public static void injectDataManager(SearchPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
