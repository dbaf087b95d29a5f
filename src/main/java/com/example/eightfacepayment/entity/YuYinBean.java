/*
 * Plain data holder of nine string properties, each with a getter and a setter that store and
 * return the value as given, with no checks, defaults or conversion. No constructor is declared,
 * so a new instance has every field null until its setters run. Values such as orderMeny and
 * orderMenyVnd are held as text, so any parsing, formatting or validation is left to the code that
 * fills or reads the object.
 */
package com.example.eightfacepayment.entity;

public class YuYinBean {

    private String audio;
    private String orderNo;
    private String payType;
    private String orderMeny;
    private String orderMenyVnd;
    private String clerkUserId;
    private String clerkLeaderUserId;
    private String merchantUserId;
    private String payEnv;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderMeny() {
        return orderMeny;
    }

    public void setOrderMeny(String orderMeny) {
        this.orderMeny = orderMeny;
    }

    public String getOrderMenyVnd() {
        return orderMenyVnd;
    }

    public void setOrderMenyVnd(String orderMenyVnd) {
        this.orderMenyVnd = orderMenyVnd;
    }

    public String getClerkUserId() {
        return clerkUserId;
    }

    public void setClerkUserId(String clerkUserId) {
        this.clerkUserId = clerkUserId;
    }

    public String getClerkLeaderUserId() {
        return clerkLeaderUserId;
    }

    public void setClerkLeaderUserId(String clerkLeaderUserId) {
        this.clerkLeaderUserId = clerkLeaderUserId;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public String getPayEnv() {
        return payEnv;
    }

    public void setPayEnv(String payEnv) {
        this.payEnv = payEnv;
    }
}
