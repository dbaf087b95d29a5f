package com.example.eightfacepayment.bean;

/**
 * wx_orderResult 返回：订单状态，status 1 已支付、4 失败
 */
public class NewQueryOrderBean {

    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private String payType;

        public int getStatus() {
            return status;
        }

        public String getPayType() {
            return payType;
        }
    }
}
