/*
 * Delivers a read's result: a UserRes list, or a failure message.
 */
package com.prineza.ar.listener;

import com.prineza.ar.bean.UserRes;

import java.util.List;

public interface OnReadListener {
    void onFinish(List<UserRes> modelList);
    void onFailed(String message);
}
