package com.example.eightfacepayment.dialog;

/**
 * 静态变量类
 */

public class AppConstant {

    // 商家 id
    public static String PARTNER_ID = "";
    // 微商户 id
    public static String STORE_ID = "";
    // 设备操作员 id
    public static String OPERATION_ID = "";


    /**
     * 微信相关定义
     */
    // 微信扫码支付 参数
    public static int WX_TO_PAY = 72;

    // 微信 刷脸 参数
    public static int WX_TO_AUTHINFO = 73;

    // 微信 参数 为空
    public static final String WX_FACE_FAIL_EMPTY = "参数不能为空";

    // 微信 请先进行初始化
    public static final String WX_FACE_FAIL_INIT = "请先初始化";

    // 用户取消
    public static final String WX_FACE_FAIL_CANCAL = "用户取消";

    // 扫码支付
    public static final String WX_FACE_FAIL_QRCODE = "扫码支付";


    /**
     * 人脸支付相关定义
     **/
    // 人脸支付 获取认证信息
    public static String MEMBER_REQ_TOKEN = "YOUR_MEMBER_REQ_TOKEN";

    /**
     * Constant key, unlike the id fields above, which are mutable and stay empty strings until
     * code assigns them.
     */
    public static final String SP_AUTHINFO = "auth_value";

    // 无操作超时时间
    public static final int NO_OPERATION_TIME = 90 * 1000;

    // 读取结果的循环间隔时间
    public static final int DELAYTIME = 100;

    // 用户手机号、身份证、姓名
    public static String PHONE;

    /**
     * Static and non-final, shared process-wide and null until assigned.
     */
    public static String IDCARD;

    public static String USER_NAME;

    public static String SCORE;

}
