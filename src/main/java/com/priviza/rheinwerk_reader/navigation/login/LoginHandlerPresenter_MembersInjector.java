/*
 * Static setters, one for each @Inject field of LoginHandlerPresenter. They can assign the
 * package-private fields because they share its package. Each call just overwrites its field, so
 * all four must run before authenticateForHandler or onCleared uses those fields.
 */
package com.priviza.rheinwerk_reader.navigation.login;

import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public final class LoginHandlerPresenter_MembersInjector {
    public static <T> void injectUserService(LoginHandlerPresenter<T> instance, UserService userService) {
        instance.userService = userService;
    }

    public static <T> void injectCompositeSubscription(LoginHandlerPresenter<T> instance, CompositeDisposable compositeSubscription) {
        instance.compositeSubscription = compositeSubscription;
    }

    public static <T> void injectAppMode(LoginHandlerPresenter<T> instance, AppMode appMode) {
        instance.appMode = appMode;
    }

    public static <T> void injectAppPreference(LoginHandlerPresenter<T> instance,
                                               AppPreference appPreference) {
        instance.appPreference = appPreference;
    }
}
