/*
 * Uploads one or several files and downloads a file to a local path, reporting progress and
 * results to the caller's observer or DownListener. Single uploads wrap the file in a
 * progress-reporting request body and go through RetrofitClient.toSubscribe. Multi-file uploads
 * and downloads set their own schedulers. A download runs the request on an IO thread and writes
 * the response stream on a computation thread. It then reports completion or a
 * CustomException-mapped failure on the main thread.
 */
package com.prineza.ar.network.loader;

import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.RetrofitBuilder;
import com.prineza.ar.network.RetrofitClient;
import com.prineza.ar.network.download.DownListener;
import com.prineza.ar.network.excption.CustomException;
import com.prineza.ar.network.excption.RetryWhenNetworkException;
import com.prineza.ar.network.service.FileService;
import com.prineza.ar.network.upload.FileUploadObserver;
import com.prineza.ar.network.upload.MultipartBuilder;
import com.prineza.ar.network.upload.UploadFileRequestBody;
import com.prineza.ar.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

public class FileLoader {

    private FileService fileService;

    /**
     * The proxy is built once per loader and used by upLoadFile.
     */
    public FileLoader() {
        fileService = RetrofitClient.getInstance()
                .create(FileService.class);
    }

    /**
     * 上传单个文件 -- 进度
     *
     * @param fileObserver 文件上传观察者
     */
    public void upLoadFile(String path,
                           File file,
                           FileUploadObserver<ResponseBody> fileObserver) {

        // 封装上传文件请求体，以便上传文件时可以监听进度 --progress
        UploadFileRequestBody customRequestBody = new UploadFileRequestBody(file, fileObserver);

        // The same observer goes to the request body, which reports write progress to it, and to
        // toSubscribe, which delivers the response.
        RetrofitClient.toSubscribe(fileService.uploadFile(path,
                MultipartBuilder.fileToMultipartBody(file, customRequestBody)), fileObserver);
    }

    public void upLoadFiles(String url,
                            List<File> files, FileUploadObserver<ResponseBody> fileObserver ) {
        // This creates a fresh FileService instead of using the field. It sets IO for the request
        // and the main thread for the observer, rather than going through toSubscribe.
        RetrofitClient.getInstance()
                .create(FileService.class)
                .uploadFile(url,MultipartBuilder.filesToMultipartBody(files, fileObserver))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileObserver);
    }


    /**
     * baseUrl is the url cut before its last slash, so "a/b/c.zip" gives "a/b". A url with no
     * slash makes lastIndexOf return -1, and substring then throws before onStart is called.
     */
    public void downloadFile(String url, String path, DownListener downListener){
        //对url进行拆分
        String baseUrl = url.substring(0, url.lastIndexOf("/"));
        //开始下载
        downListener.onStart();
        //获取带进度条的Retrofit 和 Rxjava去下载
        RetrofitBuilder.getInstance(baseUrl,downListener)
                .create(FileService.class)
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).retryWhen(new RetryWhenNetworkException())
                .observeOn(Schedulers.computation()).doOnNext(body -> {
                    //开始写出到文件
            if (!FileUtils.writeFileFromIS(path, body.byteStream(), false)) {
                // A failed write ends the download as a failure, so onFailed is called instead.
                throw new IOException("cannot write " + path);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBody>() {
                    // The file is written: finished on the main thread, like onFailed.
                    @Override
                    public void onNext(ResponseBody body) {
                        // Runs only after doOnNext has finished writing the body, because onNext
                        // sits downstream of the write.
                        downListener.onFinish();
                    }

                    // Network and write failures both land here. The IOException from a failed
                    // write is not a type CustomException lists, so it arrives as UNKNOWN 1000.
                    @Override
                    public void onError(Throwable e) {
                        // 失败
                        downListener.onFailed(CustomException.handleException(e));
                    }
                });
    }
}
