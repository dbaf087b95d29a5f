/*
 * Holds the refund reply: code and msg give the outcome, and data names the refunded order by
 * out_trade_no with its pay_type and refund_total, an int in fen, so 150 means ¥1.50.
 */
package com.example.eightfacepayment.bean;

/**
 * 退款返回（auto_orderRefund、refund），金额单位为分
 */
public class NewRefundBean {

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
        private int refund_total;
        private String pay_type;
        private String out_trade_no;

        public int getRefund_total() {
            return refund_total;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
