package com.prineza.ar.network.download;

/**
 * onStart is called on the caller's thread, onFinish and onFailed on the main thread.
 */
public interface DownListener {

    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onFailed(Exception e);


}
