package com.prineza.ar.network.upload;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Form bodies for uploads: each file goes in a part named "file".
 */
public class MultipartBuilder {

    public static MultipartBody fileToMultipartBody(File file, RequestBody requestBody) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
    }

    public static MultipartBody filesToMultipartBody(List<File> files,
                                                     FileUploadObserver<ResponseBody> fileUploadObserver) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            builder.addFormDataPart("file", file.getName(),
                    new UploadFileRequestBody(file, fileUploadObserver));
        }
        return builder.build();
    }
}
