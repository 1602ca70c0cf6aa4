package com.prineza.ar.network.excption;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: a connect, timeout or unknown-host failure is retried up to 3 times, 1 s apart
 * (2 s, 3 s ...); any other error, or the last one, ends the stream.
 */
public class RetryWhenNetworkException implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

    private static final int MAX_RETRIES = 3;
    private static final long DELAY_MS = 1000;

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        final int[] attempts = {0};
        return errors.flatMap(e -> {
            boolean network = e instanceof ConnectException
                    || e instanceof SocketTimeoutException
                    || e instanceof UnknownHostException;
            if (!network || ++attempts[0] > MAX_RETRIES) {
                return Observable.<Long>error(e);
            }
            return Observable.timer(DELAY_MS * attempts[0], TimeUnit.MILLISECONDS);
        });
    }
}
