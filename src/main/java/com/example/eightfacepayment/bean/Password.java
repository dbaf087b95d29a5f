/*
 * The reply carries only code and msg; it has no data part.
 */
package com.example.eightfacepayment.bean;

/**
 * 修改密码返回
 */
public class Password {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
