package com.priviza.rheinwerk_reader.navigation.ui.ebook;

import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class EbookContainFragment_MembersInjector {
  public static void injectDataManager(EbookContainFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
