/*
 * Holds the face-auth reply: code and msg describe the call, and data carries auth_info together
 * with the merchant, sub-merchant, store and app ids it goes with. There are getters only, so
 * nothing in this class assigns the fields.
 */
package com.example.eightfacepayment.bean;

/**
 * wx_faceAuthInfo 返回：刷脸支付凭证
 */
public class Authinfo {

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
        private String auth_info;
        private String mch_id;
        private String store_id;
        private String sub_mch_id;
        private String appid;

        public String getAuth_info() {
            return auth_info;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getSub_mch_id() {
            return sub_mch_id;
        }

        public String getAppid() {
            return appid;
        }
    }
}
