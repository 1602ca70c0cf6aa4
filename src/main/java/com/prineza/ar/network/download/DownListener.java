package com.prineza.ar.network.download;

/**
 * onStart is called on the caller's thread, while onFinish runs on a computation thread.
 */
public interface DownListener {

    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onFailed(Exception e);


}
