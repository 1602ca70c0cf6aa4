/*
 * Lazily created, synchronized singleton holding one Retrofit instance for building service
 * proxies. It also has a helper that runs a response stream through ResponseTransformer and then
 * SchedulerProvider before subscribing.
 */
package com.prineza.ar.network;

import com.prineza.ar.network.provider.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.Retrofit;

public class RetrofitClient {
    private static RetrofitClient mInstance;
    private static Retrofit retrofit;

    private RetrofitClient() {
        // retrofit is static but set only here, so create works only after getInstance has run at
        // least once.
        retrofit = RetrofitBuilder.buildRetrofit();
    }

    public synchronized static RetrofitClient getInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitClient();
        }
        return mInstance;
    }

    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

    public static void toSubscribe(Observable o, Observer s){
        o.compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s);
    }
}
