/*
 * data is kept as a raw Gson JsonObject, so the receiver converts it into a bean only once secret
 * shows which kind of push it is.
 */
package com.example.eightfacepayment.bean;

import com.google.gson.JsonObject;

/**
 * 长连接推送，secret 为 "server" 时 data 是一笔收款（YuYinBean）
 */
public class PushBean {

    private String secret;
    private JsonObject data;

    public String getSecret() {
        return secret;
    }

    public JsonObject getData() {
        return data;
    }
}
