package com.prineza.ar.bean;

/**
 * The server's envelope: {"code":int,"message":String,"data":...}. Code 1 is success, and data
 * is then the payload (a list for every call in ApiService).
 */
public class ResponseInfo<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
