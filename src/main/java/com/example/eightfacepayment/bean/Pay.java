/*
 * Holds the face-pay reply: data.status gives the payment state, total_fee is int fen, so 1 means
 * ¥0.01, out_trade_no names the order, and time_end stays as the server's text.
 */
package com.example.eightfacepayment.bean;

/**
 * wx_facePay 返回：刷脸支付结果，金额单位为分
 */
public class Pay {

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
        private int status;
        private String time_end;
        private int total_fee;
        private String out_trade_no;

        public int getStatus() {
            return status;
        }

        public String getTime_end() {
            return time_end;
        }

        public int getTotal_fee() {
            return total_fee;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
