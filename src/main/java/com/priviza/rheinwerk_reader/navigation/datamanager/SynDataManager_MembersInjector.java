/*
 * Gives SynDataManager its collaborators by direct field assignment, one static method per field.
 * The methods have no side effects beyond that write and no required order, so a caller must
 * invoke each one before SynDataManager uses the field; otherwise the field keeps its previous
 * value.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import android.content.Context;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SynDataManager_MembersInjector {
  public static void injectEbookService(SynDataManager instance, EbookService ebookService) {
    instance.ebookService = ebookService;
  }

  public static void injectUserService(SynDataManager instance, UserService userService) {
    instance.userService = userService;
  }

  public static void injectAppMode(SynDataManager instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAppInfo(SynDataManager instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }

  public static void injectDataManager(SynDataManager instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  /**
   * The stored Context reference stays reachable for as long as the SynDataManager is.
   */
  public static void injectContext(SynDataManager instance, Context context) {
    instance.context = context;
  }

  public static void injectCompositeSubscription(SynDataManager instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }

  /**
   * The analytics manager is passed in like the other dependencies, so the caller decides which
   * instance SynDataManager reports to.
   */
  public static void injectGoogleAnalyticManager(SynDataManager instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
