/*
 * Static setters that put a user service, a composite disposable and a context into LoginManager's
 * package-visible fields.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login;

import android.content.Context;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class LoginManager_MembersInjector {
  public static void injectUserService(LoginManager instance, UserService userService) {
    instance.userService = userService;
  }

  public static void injectCompositeSubscription(LoginManager instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }

  /**
   * Whatever context is passed is kept as is; nothing here limits it to an application context.
   */
  public static void injectContext(LoginManager instance, Context context) {
    instance.context = context;
  }
}
