package com.prineza.ar.network.upload;

import com.prineza.ar.network.BaseObserver;

/**
 * An upload's observer: the response as for any request, plus the upload progress.
 */
public abstract class FileUploadObserver<T> extends BaseObserver<T> {

    /* 上传进度 0..100, 在写出请求体的线程回调 */
    public abstract void onProgress(int progress);
}
