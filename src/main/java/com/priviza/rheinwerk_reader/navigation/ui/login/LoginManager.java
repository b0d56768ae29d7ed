/*
 * Authenticates a UserCredential: it stores the credential, checks connectivity by pinging the
 * server, and then either calls UserService on the io scheduler, with results delivered on the
 * main thread, or reports loginOffline. A successful AuthToken is stored through PreferenceUtil
 * before LoginCallback.loginSuccess runs, and failures go unchanged to loginError. Each
 * subscription is added to the injected CompositeDisposable, so whoever owns that container can
 * cancel pending requests.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login;

import android.content.Context;

import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.PreferenceUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import javax.inject.Inject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LoginManager {

    @Inject
    UserService userService;

    @Inject
    CompositeDisposable compositeSubscription;

    @Inject
    Context context;

    /**
     * Injection runs in the constructor, so userService, context and the composite are set before
     * authenticate can be called.
     */
    public LoginManager() {
        App.getAppComponent().inject(this);
    }

    public void authenticate(UserCredential credential, final LoginCallback callback) {
        // A null credential is not stored but is still passed to authenticateCredentials when the
        // device is online.
        if (credential != null) {
            DownloadPreference.getInstance().saveUserCredentials(credential);
        }

        Util.isOnlineWithPingServer(context, isOnline -> {
            if (isOnline) {
                Disposable disposable = userService.authenticateCredentials(credential)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(token -> handleLoginResult(token, callback),
                                e -> handleError(e, callback));
                compositeSubscription.add(disposable);
            } else {
                callback.loginOffline();
            }
        });
    }

    private void handleLoginResult(AuthToken token, final LoginCallback callback) {
        // The token is stored before the callback runs, so code reacting to success can already
        // read it.
        PreferenceUtil.storeAuthenticationData(token);
        callback.loginSuccess(token);
    }

    private void handleError(Throwable error, final LoginCallback callback) {
        callback.loginError(error);
    }

    public interface LoginCallback {
        void loginSuccess(AuthToken token);

        void loginError(Throwable throwable);

        void loginOffline();
    }
}
