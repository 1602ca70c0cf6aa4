package com.prineza.ar.network.service;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileService {

    /* 下载文件, 边下边写 */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Body MultipartBody body);
}
