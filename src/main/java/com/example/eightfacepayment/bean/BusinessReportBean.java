package com.example.eightfacepayment.bean;

/**
 * mch_orderCount 返回（所选日期）：total 收款、re_total 退款、suc_total 实收，单位为分；count 笔数。wx_、ali_ 为各支付方式
 */
public class BusinessReportBean {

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
        private int total;
        private int re_total;
        private int suc_total;
        private String count;
        private int wx_total;
        private int wx_re_total;
        private int wx_suc_total;
        private String wx_count;
        private int ali_total;
        private int ali_re_total;
        private int ali_suc_total;
        private String ali_count;

        public int getTotal() {
            return total;
        }

        public int getRe_total() {
            return re_total;
        }

        public int getSuc_total() {
            return suc_total;
        }

        public String getCount() {
            return count;
        }

        public int getWx_total() {
            return wx_total;
        }

        public int getWx_re_total() {
            return wx_re_total;
        }

        public int getWx_suc_total() {
            return wx_suc_total;
        }

        public String getWx_count() {
            return wx_count;
        }

        public int getAli_total() {
            return ali_total;
        }

        public int getAli_re_total() {
            return ali_re_total;
        }

        public int getAli_suc_total() {
            return ali_suc_total;
        }

        public String getAli_count() {
            return ali_count;
        }
    }
}
