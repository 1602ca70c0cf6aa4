/*
 * Supplies RxJava schedulers for computation, IO and UI work, plus a transformer that applies
 * schedulers to an Observable.
 */
package com.prineza.ar.network.provider;

import android.support.annotation.NonNull;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

public interface BaseSchedulerProvider {

    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler ui();

    @NonNull
    <T> ObservableTransformer<T, T> applySchedulers();
}
