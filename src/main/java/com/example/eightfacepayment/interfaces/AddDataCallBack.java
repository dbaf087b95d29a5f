package com.example.eightfacepayment.interfaces;

/**
 * 接口回调
 */
public interface AddDataCallBack {
    /**
     * 添加数据
     */
    void addData();
}
