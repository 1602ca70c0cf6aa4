/*
 * Three no-argument callbacks: finish, install or update, and restart.
 */
package com.prineza.ar.listener;

public interface OnCheckedListener {
    void finishRequire();
    void installOrUpdate();
    void restartSelf();
}
