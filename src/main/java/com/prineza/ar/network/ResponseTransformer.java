/*
 * Turns a stream of ResponseInfo envelopes into a stream of their data, failing with one of two
 * exception types. Errors raised upstream pass through CustomException.handleException, and an
 * envelope whose code isn't 1 becomes an ApiException carrying that code and message.
 * RetrofitClient.toSubscribe applies this through compose before its schedulers.
 */
package com.prineza.ar.network;

import com.prineza.ar.bean.ResponseInfo;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.excption.CustomException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ResponseTransformer<T> {
    public static <T> ObservableTransformer<ResponseInfo<T>, T> handleResult() {   // compose判断结果
        // onErrorResumeNext comes before flatMap, so it converts only upstream errors; an
        // ApiException made in flatMap reaches the subscriber unwrapped.
        return upstream -> upstream.onErrorResumeNext(new ErrorResumeFunction<>())
                .flatMap(new ResponseFunction<>());
    }

    private static class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends ResponseInfo<T>>> {

        @Override
        public ObservableSource<? extends ResponseInfo<T>> apply(Throwable throwable) throws Exception {
            // 网络错误 会走这里
            return Observable.error(CustomException.handleException(throwable));
        }
    }

    /**
     * 服务器返回数据 判断
     */
    private static class ResponseFunction<T> implements Function<ResponseInfo<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(ResponseInfo<T> tResponse) throws Exception {
            int code = tResponse.getCode();
            String message = tResponse.getMessage();
            // For example, code 1 emits getData() once and completes, while code 0 with message
            // "x" ends the stream with ApiException(0, "x").
            if (code == 1) {
                return Observable.just(tResponse.getData());
            } else { // 包装成自定义的异常  成功或者失败都结束了流
                return Observable.error(new ApiException(code, message));
            }
        }
    }
}
