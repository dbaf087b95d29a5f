/*
 * Only the nested ExtBean is declared; the outer class has no fields, so clerk data is read
 * through ExtBean alone.
 */
package com.example.eightfacepayment.bean;

/**
 * 商户信息：ExtBean 为一名店员
 */
public class MerchantInformationBean {

    public static class ExtBean {
        private String clerkname;
        private String phone;

        public String getClerkname() {
            return clerkname;
        }

        public String getPhone() {
            return phone;
        }
    }
}
