/*
 * Builds the plain text of a receipt. One variant is for a face payment, one for an order picked
 * from the order list, and a closing block holds the confirmation and signature lines. Amounts
 * arrive as integer cents and are formatted by money(). The context parameters are not used.
 */
package com.example.eightfacepayment.utils;

import android.content.Context;

import com.example.eightfacepayment.bean.OrderEntity1;
import com.example.eightfacepayment.bean.Pay;

import java.math.BigDecimal;

/**
 * 小票文字（交给 PrintingUtis.PrintingBitem）。每行不超过 27 个字符；订单号之后另打条形码
 */
public class GetPrintingMsgUtils {

    /**
     * 26 dashes, within the 27-character line width.
     */
    private static final String LINE = "--------------------------";

    /**
     * 刷脸支付的小票
     */
    public static String getPrintingMsgUtils(Context context, Pay.DataBean data) {
        // In this variant status 2 prints as failed and any value other than 1 or 2 as processing,
        // unlike the order variant, where 2 means refunded.
        return "        收款凭证\n" + LINE + "\n"
                + "支付方式: 微信刷脸\n"
                + "金额: " + money(data.getTotal_fee()) + "\n"
                + "状态: " + (data.getStatus() == 1 ? "支付成功" : data.getStatus() == 2 ? "支付失败" : "处理中") + "\n"
                + "时间: " + data.getTime_end() + "\n"
                + "订单号:\n" + data.getOut_trade_no() + "\n";
    }

    /**
     * 订单明细里所选订单的小票
     */
    public static String getPrintingMsgUtils1(Context context, OrderEntity1.DataBean.OrderDataBean data) {
        // Any service other than "wx" prints as Alipay. A status other than 1 or 2 prints as
        // failed.
        return "        订单凭证\n" + LINE + "\n"
                + "支付方式: " + ("wx".equals(data.getService()) ? "微信" : "支付宝") + "\n"
                + "金额: " + money(data.getTotal_fee()) + "\n"
                + "状态: " + (data.getStatus() == 1 ? "支付成功" : data.getStatus() == 2 ? "已退款" : "失败") + "\n"
                + "时间: " + data.getCreate_time() + "\n"
                + "订单号:\n" + data.getOut_trade_no() + "\n";
    }

    /**
     * 条形码之后的确认与签名栏
     */
    public static String getConfirm(Context context) {
        return LINE + "\n本人确认以上交易\n顾客签名:\n\n\n" + LINE + "\n      谢谢惠顾\n";
    }

    /**
     * 分转元，如 1234 为 ¥12.34
     */
    private static String money(int cents) {
        // Shifts the decimal point two places: 1234 gives ¥12.34, and negative cents keep their
        // sign, so -150 gives ¥-1.50.
        return "¥" + new BigDecimal(cents).movePointLeft(2).toPlainString();
    }
}
