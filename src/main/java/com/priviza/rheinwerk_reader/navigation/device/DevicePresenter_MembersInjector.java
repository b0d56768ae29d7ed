/*
 * Hands DevicePresenter its four dependencies by assigning its fields directly.
 * DaggerAppComponent.inject(DevicePresenter) calls all four, each with its cached instance. The
 * fields must stay visible within this package, and no method checks for null.
 */
package com.priviza.rheinwerk_reader.navigation.device;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class DevicePresenter_MembersInjector {
  /**
   * Each method may be called again later, and the new value replaces the old one.
   */
  public static void injectDataManager(DevicePresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppInfo(DevicePresenter instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }

  public static void injectAppMode(DevicePresenter instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAnalyticManager(DevicePresenter instance, GoogleAnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
