/*
 * Sends POST requests through one lazily created Volley queue that has no cache. Each public
 * method builds a URL from base and a path, wraps form params or a JSON body in JsonReply, and
 * passes it to send(). send() calls onPreStart and enqueues on the main thread. JsonReply turns
 * the reply into a JSONObject and calls onSuccess then onFinish. Any Volley error, including a
 * reply that is not a JSON object, calls onFailure then onFinish. init() must run before any
 * request, because base and WEB_SOCKET start as null.
 */
package com.example.eightfacepayment.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.example.eightfacepayment.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求（Volley）。地址取自 R.string.server_url，回调都在主线程：
 * onPreStart，然后 onSuccess 或 onFailure，最后 onFinish
 */
public class LoadData {

    public static String base;
    public static String WEB_SOCKET;
    private static RequestQueue queue;

    /**
     * 在 MyApplication.onCreate 里调用一次
     */
    public static void init(Context context) {
        base = context.getString(R.string.server_url);
        WEB_SOCKET = base.replaceFirst("http", "ws") + "ws/";
    }

    /**
     * 登录（表单）
     */
    public static void lodajson1(Context context, String path, Map<String, String> params, ApiRequestCallBack1 callBack) {
        // The path follows api/login directly with no slash, so it must supply its own separator
        // or be empty.
        send(new JsonReply(base + "api/login" + path, params, null, callBack));
    }

    /**
     * 支付网关（JSON：appid、method、data、sign）
     */
    public static void lodajson2(Context context, String url, JSONObject body, ApiRequestCallBack1 callBack) {
        // Form params are null here, so JsonReply sends the JSON text as the body.
        send(new JsonReply(base + "api/gateway" + url, null, body.toString(), callBack));
    }

    /**
     * 账号（表单）：passVerify、restPassword
     */
    public static void lodajson3(Context context, String path, Map<String, String> params, ApiRequestCallBack1 callBack) {
        send(new JsonReply(base + "api/user/" + path, params, null, callBack));
    }

    /**
     * 旧接口（表单）：queryOrderPos、refund、createOrderPos
     */
    public static void loadjson(Context context, String path, Map<String, String> params, ApiRequestCallBack1 callBack) {
        send(new JsonReply(base + "pos/" + path, params, null, callBack));
    }

    private static void send(JsonReply request) {
        // onPreStart and the enqueue both run on the main thread, where Volley also delivers
        // results, so onPreStart always comes before any result callback.
        Runnable start = () -> {
            request.callBack.onPreStart();
            getQueue().add(request);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }

    /**
     * Synchronized so the queue is created and started only once. It is never stopped.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public interface ApiRequestCallBack1 {
        void onPreStart();

        void onFinish();

        void onSuccess(JSONObject jsonObject);

        void onFailure(VolleyError volleyError);
    }

    /**
     * POST 表单或 JSON，回复按 JSON 对象解析；不是 JSON 时以 ParseError 走 onFailure
     */
    private static class JsonReply extends Request<JSONObject> {

        private final Map<String, String> params;
        private final String json;
        private final ApiRequestCallBack1 callBack;

        JsonReply(String url, Map<String, String> params, String json, ApiRequestCallBack1 callBack) {
            // Volley calls this for network errors, timeouts, non-2xx replies and the ParseError
            // below. Each case is followed by onFinish.
            super(Method.POST, url, error -> {
                callBack.onFailure(error);
                callBack.onFinish();
            });
            this.params = params;
            this.json = json;
            this.callBack = callBack;
            setShouldCache(false);
            // 支付请求不能重发
            setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        }

        @Override
        protected Map<String, String> getParams() {
            // Null for JSON requests. getBody then returns the JSON bytes and never reaches the
            // form path.
            return params;
        }

        @Override
        public String getBodyContentType() {
            return json != null ? "application/json; charset=utf-8" : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return json != null ? json.getBytes(StandardCharsets.UTF_8) : super.getBody();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, with utf-8 when the header names
                // none.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // A reply that is valid JSON but not an object, such as an array, also throws
                // JSONException and ends as a ParseError.
                return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            callBack.onSuccess(response);
            callBack.onFinish();
        }
    }
}
