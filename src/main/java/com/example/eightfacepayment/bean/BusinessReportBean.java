package com.example.eightfacepayment.bean;

/**
 * mch_orderCount 返回（所选日期），与当日的 NewBusinessReportBean 同形
 */
public class BusinessReportBean extends NewBusinessReportBean {
}
