/*
 * Static setters that write the receiver's DataManager, AppInfo and AppMode fields directly. Each
 * one is independent, so a caller must call all three before the receiver uses those fields, or
 * they keep their earlier values.
 */
package com.priviza.rheinwerk_reader.navigation.receivers;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class NetworkReceiver_MembersInjector {
  public static void injectDataManager(NetworkReceiver instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppInfo(NetworkReceiver instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }

  public static void injectAppMode(NetworkReceiver instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
