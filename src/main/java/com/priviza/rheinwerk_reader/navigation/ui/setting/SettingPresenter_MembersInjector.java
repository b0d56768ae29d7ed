package com.priviza.rheinwerk_reader.navigation.ui.setting;

import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SettingPresenter_MembersInjector {
  public static void injectAppMode(SettingPresenter instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectDataManager(SettingPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
