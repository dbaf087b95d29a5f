/*
 * Holds one page of the order list: data.order_data holds the rows, and count and amount are
 * reported beside them. order_data stays null if the reply omits it. Each row carries its order
 * number, state, channel, creation time and amount, plus a local selection flag that only the app
 * sets.
 */
package com.example.eightfacepayment.bean;

import java.util.List;

/**
 * mch_orderList 返回：一页订单，count 总笔数，amount 实收（分）
 */
public class OrderEntity1 {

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
        private List<OrderDataBean> order_data;
        private int count;
        private int amount;

        public List<OrderDataBean> getOrder_data() {
            return order_data;
        }

        public int getCount() {
            return count;
        }

        public int getAmount() {
            return amount;
        }

        /**
         * status 0 失败、1 已支付、2 已退款；service 为 "wx" 或 "ali"；total_fee 单位为分。
         * ischex 是列表里的选中标记，不来自服务器
         */
        public static class OrderDataBean {
            private String out_trade_no;
            private int status;
            private String service;
            /**
             * Kept as the server's text; it is not parsed here.
             */
            private String create_time;
            /**
             * For example, 100 is ¥1.00 and 1 is ¥0.01.
             */
            private int total_fee;
            /**
             * Starts false on every freshly parsed row and changes only through setIschex, so a
             * selection does not survive parsing the page again.
             */
            private boolean ischex;

            public String getOut_trade_no() {
                return out_trade_no;
            }

            public int getStatus() {
                return status;
            }

            public String getService() {
                return service;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getTotal_fee() {
                return total_fee;
            }

            public boolean isIschex() {
                return ischex;
            }

            /**
             * The only setter in these reply classes; it lets the list mark rows in place.
             */
            public void setIschex(boolean ischex) {
                this.ischex = ischex;
            }
        }
    }
}
