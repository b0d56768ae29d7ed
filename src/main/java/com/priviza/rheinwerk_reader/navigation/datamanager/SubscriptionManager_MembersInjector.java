/*
 * Sets SubscriptionManager's dependencies from outside the class, one static method per field.
 * Each method only assigns its argument to the field, so the order of calls does not matter, a
 * repeated call overwrites the earlier value, and nothing is checked for null.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import android.content.Context;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.notifications.NotificationManager;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SubscriptionManager_MembersInjector {
  public static void injectEbookService(SubscriptionManager instance, EbookService ebookService) {
    instance.ebookService = ebookService;
  }

  public static void injectUserService(SubscriptionManager instance, UserService userService) {
    instance.userService = userService;
  }

  public static void injectAppMode(SubscriptionManager instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAppInfo(SubscriptionManager instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }

  public static void injectDataManager(SubscriptionManager instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  /**
   * The Context is stored exactly as given, so the caller chooses which Context it is, and the
   * reference stays reachable for as long as the SubscriptionManager is.
   */
  public static void injectContext(SubscriptionManager instance, Context context) {
    instance.context = context;
  }

  /**
   * The RxJava CompositeDisposable stored here is a container that disposes every disposable added
   * to it at once.
   */
  public static void injectCompositeSubscription(SubscriptionManager instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }

  public static void injectGoogleAnalyticManager(SubscriptionManager instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }

  public static void injectNotificationManager(SubscriptionManager instance, NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }
}
