/*
 * Only the per-record DataBean is declared. retCode is compared as text, so "00" and "0" differ,
 * and operDate stays as the server's string.
 */
package com.example.eightfacepayment.bean;

/**
 * 结算记录：DataBean 为一笔结算，amountVnd 单位为分，retCode "00" 成功、"01" 失败
 */
public class SettlementEntity {

    public static class DataBean {
        private int amountVnd;
        private String operDate;
        private String retCode;

        public int getAmountVnd() {
            return amountVnd;
        }

        public String getOperDate() {
            return operDate;
        }

        public String getRetCode() {
            return retCode;
        }
    }
}
