/*
 * Fills AppMode's dependency fields from outside the class. Each static method assigns one
 * argument straight to the matching field, so the fields must be visible within the package, and
 * they are set only when a caller invokes these methods.
 */
package com.priviza.rheinwerk_reader.navigation.appmodels;

import android.content.Context;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class AppMode_MembersInjector {
  public static void injectDataManager(AppMode instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectContext(AppMode instance, Context context) {
    instance.context = context;
  }

  public static void injectHostSelectionInterceptor(AppMode instance, HostSelectionInterceptor hostSelectionInterceptor) {
    instance.hostSelectionInterceptor = hostSelectionInterceptor;
  }
}
