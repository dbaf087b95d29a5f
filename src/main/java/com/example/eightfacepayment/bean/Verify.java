/*
 * Like Password, the reply carries only code and msg and has no data part.
 */
package com.example.eightfacepayment.bean;

/**
 * 获取验证码返回
 */
public class Verify {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
