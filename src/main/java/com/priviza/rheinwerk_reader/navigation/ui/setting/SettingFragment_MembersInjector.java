/*
 * Static setters that hand a SettingFragment its AppMode, DataManager, GoogleAnalyticManager,
 * NotificationManager and CompositeDisposable. Each assigns its argument to the field of the same
 * name. They keep no state and check nothing, so a null argument leaves a null field. The setters
 * are independent, so their order is free, but each must run before the fragment reads its field.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.notifications.NotificationManager;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SettingFragment_MembersInjector {
  public static void injectAppMode(SettingFragment instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectDataManager(SettingFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectGoogleAnalyticManager(SettingFragment instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }

  public static void injectNotificationManager(SettingFragment instance, NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  public static void injectCompositeDisposable(SettingFragment instance, CompositeDisposable compositeDisposable) {
    instance.compositeDisposable = compositeDisposable;
  }
}
