/*
 * Reports a delete's result: onDelete on success, onFailed with a message otherwise.
 */
package com.prineza.ar.listener;

public interface OnDeleteListener {
    void onDelete();
    void onFailed(String message);
}
