package com.prineza.ar.network;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The observer every request takes. Subclasses override what they need and call super; an
 * error is logged here (through toSubscribe it is always an ApiException).
 */
public class BaseObserver<T> implements Observer<T> {

    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "request failed: " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
