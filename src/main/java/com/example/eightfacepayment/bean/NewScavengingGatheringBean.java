/*
 * Holds the result of charging a scanned code: code and msg describe the call, while data.status
 * carries the payment outcome. out_trade_no identifies the order, total is int fen, so 2599 means
 * ¥25.99, and time_end is the server's text, not a parsed time.
 */
package com.example.eightfacepayment.bean;

/**
 * auto_pay 返回：扫码收款结果，status 0 失败、1 成功、3/4 待查询，金额单位为分
 */
public class NewScavengingGatheringBean {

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
        private String out_trade_no;
        private int status;
        private String payType;
        private int total;
        private String time_end;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public int getStatus() {
            return status;
        }

        public String getPayType() {
            return payType;
        }

        public int getTotal() {
            return total;
        }

        public String getTime_end() {
            return time_end;
        }
    }
}
