package com.prineza.ar.network.excption;

import com.prineza.ar.ArApplication;
import com.prineza.ar.R;

/**
 * A failed request: the server's code and message, or a local code (CustomException, 1000 and up)
 * with the cause's message.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The text to show: the server's message, or for a local code a short text of the app's.
     */
    public String getDisplayMessage() {
        ArApplication app = ArApplication.getApplication();
        if (code < CustomException.UNKNOWN || app == null) {
            return getMessage();
        }
        switch (code) {
            case CustomException.NETWORK_ERROR:
                return app.getString(R.string.util_network_error);
            case CustomException.PARSE_ERROR:
                return app.getString(R.string.util_parse_error);
            default:
                return app.getString(R.string.util_request_error);
        }
    }
}
