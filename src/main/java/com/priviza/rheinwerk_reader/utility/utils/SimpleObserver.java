/*
 * Lets callers subscribe to an RxJava stream and override only the callbacks they need.
 */
package com.priviza.rheinwerk_reader.utility.utils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import timber.log.Timber;

/**
 * Observer with empty callbacks; subclasses override what they need.
 */
public abstract class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // Errors are logged rather than dropped. A subclass that overrides onError loses this
        // logging unless it calls super.
        Timber.e(e);
    }

    @Override
    public void onComplete() {
    }
}
