/*
 * Holds the order-status reply. Unlike most replies here it has no code field, only msg, so the
 * outcome comes from data.status. total is int fen, so 990 means ¥9.90, and time_end is kept as
 * the server's text.
 */
package com.example.eightfacepayment.bean;

/**
 * wx_orderResult 返回：订单状态，status 1 已支付、4 失败，金额单位为分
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
        private String out_trade_no;
        private int total;
        private String time_end;

        public int getStatus() {
            return status;
        }

        public String getPayType() {
            return payType;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public int getTotal() {
            return total;
        }

        public String getTime_end() {
            return time_end;
        }
    }
}
