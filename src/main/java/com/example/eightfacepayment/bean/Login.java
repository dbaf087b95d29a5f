/*
 * Holds the login reply: code and msg give the outcome and data describes the account. uid and sid
 * are ints, while the rest, reg_time included, are kept as the server's strings and are not parsed
 * here. Alongside the merchant and store names it carries appid, key and qrpath.
 */
package com.example.eightfacepayment.bean;

/**
 * 登录返回
 */
public class Login {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int uid;
        private String mch_name;
        private String reg_time;
        private String appid;
        private String key;
        private String store_name;
        private int sid;
        private String qrpath;

        public int getUid() {
            return uid;
        }

        public String getMch_name() {
            return mch_name;
        }

        public String getReg_time() {
            return reg_time;
        }

        public String getAppid() {
            return appid;
        }

        public String getKey() {
            return key;
        }

        public String getStore_name() {
            return store_name;
        }

        public int getSid() {
            return sid;
        }

        public String getQrpath() {
            return qrpath;
        }
    }
}
