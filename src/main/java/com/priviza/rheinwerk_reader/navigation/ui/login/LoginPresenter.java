/*
 * Login screen view model that runs sign-in through the inherited login handler and password
 * resets through the API service. The handler's outcome hooks for offline, success and
 * intermediate states all go through emit into one SingleObserverLiveData, which authenticate
 * returns every time. A password reset instead gets a fresh LiveData per call, fed by an RxJava
 * request on the io scheduler and observed on the main thread. These reset requests are collected
 * in a CompositeDisposable that is cleared when the view model is cleared.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerPresenter;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerViewState;
import com.priviza.rheinwerk_reader.utility.utils.NetworkErrorUtil;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import javax.inject.Inject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * View model of the login screen. Every login call reports on the same LiveData, since the base
 * class may log in again by itself; a new observer replaces the owner's old one.
 */
public class LoginPresenter extends LoginHandlerPresenter<LoginViewState> {

    /**
     * Filled by the app component in the constructor, before resetPassword can use it.
     */
    @Inject
    ApiService apiService;

    /**
     * Shared by every authenticate call and by the handler hooks below. It keeps the last value,
     * so re-observing it delivers the latest outcome at once.
     */
    private final MutableLiveData<LoginViewState> viewState = new SingleObserverLiveData<>();
    /**
     * Holds only reset-password requests, kept apart from whatever the base class tracks.
     */
    private final CompositeDisposable resetRequests = new CompositeDisposable();

    public LoginPresenter() {
        App.getAppComponent().inject(this);
    }

    @Override
    public LiveData<LoginViewState> authenticate(UserCredential userCredentials) {
        // This starts the handler's login and returns at once. Results arrive later through the
        // overridden hooks.
        authenticateForHandler(userCredentials);
        return viewState;
    }

    @Override
    protected void offlineMode() {
        emit(viewState, LoginViewState.Offline.INSTANCE);
    }

    @Override
    protected void handleSuccess(User user) {
        emit(viewState, new LoginViewState.Success(user));
    }

    @Override
    protected void setViewState(LoginHandlerViewState state) {
        // Handler states are wrapped in HandlerState so that the screen sees them on the same
        // stream as success and offline.
        emit(viewState, new LoginViewState.HandlerState(state));
    }

    public LiveData<ResetPasswordViewState> resetPassword(Context context, String email) {
        MutableLiveData<ResetPasswordViewState> resetState = new MutableLiveData<>();
        // When offline, the returned LiveData already holds Offline and no request is made.
        if (!Util.isOnline(context)) {
            resetState.setValue(ResetPasswordViewState.Offline.INSTANCE);
            return resetState;
        }
        resetState.setValue(ResetPasswordViewState.Loading.INSTANCE);
        // The error branch maps the throwable to a status code and keeps its message.
        // String.valueOf turns a null message into the text "null".
        resetRequests.add(apiService.resetPassword(email)
                .map(response -> {
                    // Retrofit counts a non-2xx response as complete, so it is turned into an
                    // HttpException to reach the error consumer instead of counting as success.
                    if (!response.isSuccessful()) throw new HttpException(response);
                    return response;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> resetState.setValue(ResetPasswordViewState.Success.INSTANCE),
                        e -> resetState.setValue(new ResetPasswordViewState.NetworkError(
                                NetworkErrorUtil.ConvertErrorMessageToStatusCode(e), String.valueOf(e.getLocalizedMessage())))));
        return resetState;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Clearing disposes of pending reset requests, so their callbacks stop updating the
        // LiveData that was returned.
        resetRequests.clear();
    }

    /**
     * Sets the value at once on the main thread, so a new observer sees the current state and not
     * the previous attempt's outcome; other threads post it.
     */
    static <T> void emit(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /**
     * Keeps one observer per owner, since the screen observes again on every login.
     */
    public static class SingleObserverLiveData<T> extends MutableLiveData<T> {
        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            // The owner's earlier observer stops receiving, while observers of other owners stay.
            // Like observe, this must run on the main thread.
            removeObservers(owner);
            super.observe(owner, observer);
        }
    }
}
