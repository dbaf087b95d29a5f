/*
 * Flat update reply with no data wrapper: status is an int, while version stays a string, so
 * versions compare as text unless a caller parses them.
 */
package com.example.eightfacepayment.bean;

/**
 * 版本更新返回，status 为 1 时 version、url、info 有值
 */
public class UpDateEntity {

    private int status;
    private String version;
    private String url;
    private String info;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getInfo() {
        return info;
    }

    public String getMsg() {
        return msg;
    }
}
