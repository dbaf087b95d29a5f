/*
 * Adapts OkHttpUtils to the update library's HttpManager interface, which the library calls to
 * check for and fetch updates. asyncGet sends params as GET query parameters, asyncPost sends them
 * as one JSON body, and download saves a file under the given path and file name. Each method
 * passes the OkHttpUtils callback events to the library's Callback or FileCallback, reducing
 * exceptions to e.toString(). Results arrive later through those callbacks, not as return values.
 */
package com.example.eightfacepayment.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class UpdateAppHttpUtil implements HttpManager {


    //异步的get请求
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
        Log.i("TAG", "Url: " + url);
        // The parameter map is wrapped in a JSONObject only so it can be logged.
        Log.i("TAG", "参数: " + new JSONObject(params));
        OkHttpUtils
                .get()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the exception text is passed on, so the caller cannot see the
                        // exception type or stack.
                        callBack.onError(e.toString());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("TAG", "onResponse: " + response);
                        callBack.onResponse(response);
                    }
                });

    }
    //异步的post请求
    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
        Log.i("TAG", "Url: " + url);
        JSONObject jsonObeect = new JSONObject(params);
        Log.i("TAG", "参数: " + jsonObeect);
        // The params go as a JSON string body with content type application/json; charset=utf-8,
        // not as form fields; JSONObject(params) makes each entry a string member.
        OkHttpUtils.postString()
                .url(url)
                .content(jsonObeect + "")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The library's callback runs before the log line, so the log is written
                        // after its handling returns.
                        callBack.onError(e.toString());
                        Log.i("TAG", "错误: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onResponse(response);
                        Log.i("TAG", "成功: " + response);
                    }
                });


    }
    //下载
    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final FileCallback callback) {
        // No query parameters are added for a download; FileCallBack writes the response to
        // path/fileName.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName)
                {

                    /**
                     * 下载进度
                     */
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // super.inProgress runs first, then the progress and total byte count go
                        // to the library's callback.
                        callback.onProgress(progress, total);
                    }

                    /**
                     * 下载错误
                     */
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e.toString());
                    }

                    /**
                     * 下载成功
                     */
                    @Override
                    public void onResponse(File response, int id) {
                        // The downloaded File is passed as the result.
                        callback.onResponse(response);
                    }

                    /**
                     * 下载之前
                     */
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // super.onBefore runs first, then callback.onBefore tells the library the
                        // download is about to start.
                        callback.onBefore();
                    }
                });
    }

}
