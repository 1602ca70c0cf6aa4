/*
 * Turns any Throwable into an ApiException whose code sorts it as a parse, network, class-cast or
 * unknown failure, carrying over the Throwable's message.
 */
package com.prineza.ar.network.excption;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * 自定义异常类
 */
public class CustomException {

    public static final int UNKNOWN = 1000;

    public static final int PARSE_ERROR = 1001;

    public static final int NETWORK_ERROR = 1002;

    public static final int HTTP_ERROR = 1003;

    public static final int CLASS_CAST = 1004;

    /**
     * The checks run in order and the first match wins. For example, a SocketTimeoutException
     * fails the parse test, matches the second network branch and yields NETWORK_ERROR 1002. Any
     * type not listed, such as a plain IOException, falls through to UNKNOWN 1000.
     */
    public static ApiException handleException(Throwable e){
        ApiException ex;
        if ((e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException)) {
            // The message is copied from e.getMessage(), so it may be null.
            ex = new ApiException(PARSE_ERROR,e.getMessage());
        } else if (e instanceof ConnectException) {
            ex = new ApiException(NETWORK_ERROR,e.getMessage());
        } else if (e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException) {  //均视为网络错误
            ex = new ApiException(NETWORK_ERROR,e.getMessage());
        }else if (e instanceof ClassCastException){
            ex = new ApiException(CLASS_CAST,e.getMessage());
        }else {
            ex = new ApiException(UNKNOWN,e.getMessage());
        }
        return ex;
    }

}
