/*
 * Holds the QR order reply: return_code, result_code and payStatus are all strings, so a check
 * against "2" will not match an int 2. orderMoneyVnd is int fen, so 500 means ¥5.00; orderNo,
 * payType and audioUrl come back alongside it.
 */
package com.example.eightfacepayment.bean;

/**
 * queryOrderPos 返回：二维码订单状态，payStatus "2" 已支付、"3" 失败，金额单位为分
 */
public class NewQueryOrderBean1 {

    private String return_code;
    private String result_code;
    private DataBean data;

    public String getReturn_code() {
        return return_code;
    }

    public String getResult_code() {
        return result_code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String payStatus;
        private String payType;
        private int orderMoneyVnd;
        private String orderNo;
        private String audioUrl;

        public String getPayStatus() {
            return payStatus;
        }

        public String getPayType() {
            return payType;
        }

        public int getOrderMoneyVnd() {
            return orderMoneyVnd;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getAudioUrl() {
            return audioUrl;
        }
    }
}
