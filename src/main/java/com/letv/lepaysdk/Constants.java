/*
 * Holds the SDK's shared constants: build flags and version strings, server hosts and request
 * paths, status and request codes, and the keys used to pass values between screens and requests.
 * Nothing here has behaviour of its own; other classes read these values, for instance
 * LetvPayOathSDK compares SDK_VERSION with the lepaysdk_version metadata value and
 * TestGetLocalAddress falls back to NetWorkURl.DEV_HOST. Several groups reuse the same numbers or
 * strings, so a code only has meaning together with the nested class or context it was read from.
 */
package com.letv.lepaysdk;

public class Constants {
    public static final boolean DEBUG = false;

    public static final String APK_PKGNAME = "com.letv.lepaysdk";

    /**
     * StartPayOath requires the lepaysdk_version metadata string to equal this exactly for
     * non-coin payments, so changing it without changing that metadata makes those payments fail
     * with ILLEGAL ARGUMENTS.
     */
    public static final String SDK_VERSION = "2.0";
    public static final String APP_VERSION = "2.0";

    public static final String TERMINAL_TYPE = "PHONE";

    public static final String TAG = "LePaySDK";

    public static final String EXTRA_TRADEINFO = "extra_tradeinfo";

    /**
     * Shares the value 10 with PayConstants.STATE_PAY, SMS_RESULT_SUCCESS and
     * CASHIER_BIND_SUCCESS, so these codes cannot be told apart by value alone.
     */
    public static final int STATE_FINALLY = 10;
    public static final int USE_COUPON = 202;

    public static final int NO_COUPON = 404;

    /**
     * Unlike most fields here, COUPON_PRICE and COUPON_DISCOUNT are not final, so any class can
     * reassign them at run time.
     */
    public static int COUPON_PRICE = 1;
    public static int COUPON_DISCOUNT = 2;

    public static String LETV_FIRST_ORDER = "letv_no_coupon_order";
    public static final int PAYPASS_ACTIVITY = 3;

    public static final String KEY_PROTOCOL = "protocol";
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";

    public static class NetWorkURl {
        // 服务器
        public static final String DEV_HOST = "http://pay.vendor.example";
        /**
         * These paths carry no host, unlike PROTOCOL_H5_URL and the coupon and coin URLs below,
         * which are already absolute.
         */
        public static final String SHOWCASHIER_URL = "/app/showcashier";

        public static final String ALIWXPAY_URL = "/pay/app/";
        public static final String GETVERIFYCODE_URL = "/api/pay/getverifycode";
        public static final String QUERYSTATE_URL = "/pay/app/querystat";
        public static final String VERIFYCODE_URL = "/api/pay/verifycode";
        public static final String GETCARDINFO_URL = "/api/getcardinfo";
        public static final String GETSUPPORTBANKLIST_URL = "/api/getsupportbanklist";
        public static final String PROTOCOL_H5_URL =
                "http://promo.vendor.example/zt2016/5020/zt1003282241/index.shtml";

        // 优惠券
        public static final String COUPON_HOST = "http://order.store.example";

        /**
         * Each coupon URL is COUPON_HOST joined to a path, so changing the host moves all five at
         * once.
         */
        public static final String COUPON_SELECT_COUNT_BY_STATUS = COUPON_HOST
                + "/order/couponService/couponCount";
        public static final String COUPON_QUERY_BY_USERID = COUPON_HOST
                + "/order/couponService/couponQuery";
        public static final String COUPON_CONFIRM = COUPON_HOST
                + "/order/couponService/confirmCouponV3";
        public static final String COUPON_USE = COUPON_HOST
                + "/order/couponService/useCoupon";
        public static final String COUPON_BACK = COUPON_HOST
                + "/order/couponService/backCoupon";

        // 乐币
        public static final String COIN_HOST = "https://coin.store.example";

        /**
         * The four coin URLs are COIN_HOST plus a path and so use HTTPS, while the other hosts in
         * this class use plain HTTP.
         */
        public static final String COIN_USER_INFO = COIN_HOST
                + "/vc/service/getUserCoin";
        public static final String COIN_CHECK_PASS = COIN_HOST
                + "/vc/service/user/checkPass";

        public static final String COIN_CONSUME = COIN_HOST
                + "/vc/service/consumecoin";
        public static final String COIN_LOCKUSER = COIN_HOST
                + "/vc/service/user/lockUserAccount";
    }

    // 订单支付网络请求状态
    public static class NetworkConstants {
        public static final String STATE_SUCCESS = "success";
        public static final String STATE_FAIL = "fail";
        public static final long PAY_STATE_TIME = 2 * 1000;
        public static final int PAY_STATE_NUM = 4;
        /**
         * Same value 0x0a (10) as PayConstants.REQ_GET_PAYTOKEN, while
         * PayConstants.EXCEPTION_MSG_WHAT is 0x14 (20).
         */
        public static final int EXCEPTION_MSG_WHAT = 0x0a;
    }

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAIL = 1;
    public static final String USER_CANCEl = "用户取消";
    /**
     * The same failure text is written as a literal in LetvPayOathSDK's server-failure callback,
     * so editing this constant does not change that message.
     */
    public static final String NetWork_DATAFault = "网络数据异常";

    // 支付相关静态变量
    public static class PayConstants {
        public static final int REQ_GET_PAYTOKEN = 0x0a;

        // 发送验证码
        public static final String KEY_SMS_REQ_MOBILE = "mobile";
        /**
         * The values 10 and 20 are reused by CASHIER_BIND_SUCCESS/FAIL and by
         * STATE_PAY/STATE_ADDCARD.
         */
        public static final int SMS_RESULT_SUCCESS = 10;
        public static final int SMS_RESULT_FAIL = 20;
        // 忘记密码的几种返回码
        public static final int SMS_FORGET_CLOSE = 1;
        public static final int SMS_FORGET_MODIFY = 2;
        public static final int SMS_FORGET_FAIL = 3;
        public static final int SMS_LIMIT = 5;

        // 发送验证码后的效验结果
        public static final int CASHIER_BIND_SUCCESS = 10;
        public static final int CASHIER_BIND_FAIL = 20;

        public static final String KEY_CARDNO = "card_no";
        /**
         * Same key string as KEY_SMS_REQ_MOBILE.
         */
        public static final String KEY_MOBILE = "mobile";
        public static final String KEY_VALIDITY = "validity";
        public static final String KEY_CVV2 = "cvv2";
        public static final String KEY_NAME = "name";
        public static final String KEY_ID_NUMBER = "id_number";
        public static final String STATE = "state";
        /**
         * Values for the STATE key step by 10, from 10 to 40.
         */
        public static final int STATE_PAY = 10;
        public static final int STATE_ADDCARD = 20;
        public static final int STATE_FORGET_PAY = 30;
        public static final int STATE_FORGET = 40;
        public static final String KEY_CARDNUM = "cardnum";

        // 开启快捷支付传参数
        public static final String KEY_FASTPAY_USERID = "userid";// 传入参数键值,免密码支付的状态
        public static final String KEY_FASTPAY_STATE = "faststate";// 传入参数键值
        public static final int KEY_FAST_USERID_ON = 1;// 用户免密码支付操作，勾选开启免密码支付
        public static final int KEY_FAST_USERID_OFF = 2;// 未勾选免密码支付

        // 快捷支付用户判断状态
        public static final int KEY_FASTPAY_STATE_ON = 3;// 允许快捷支付
        public static final int KEY_FASTPAY_STATE_OFF = 4;// 禁止快捷支付

        public static final int EXCEPTION_MSG_WHAT = 0x14;

        /**
         * These three result modes, numbered 1 to 3, overlap with the SMS_FORGET_* and
         * KEY_FAST_USERID_* values.
         */
        public static final int RESULT_STATE_NOPASSWORDPAY = 1;
        public static final int RESULT_STATE_PASSWORDPAY = 2;
        public static final int RESULT_STATE_FASTDPAY = 3;

    }

    public static class UrlSuffixCode {
        /**
         * Only the parameter names are defined here, each prefixed with d_, not how their values
         * are collected.
         */
        public static final String SDK_VER = "d_sdk_version";
        public static final String APP_VER = "d_app_version";
        public static final String IMSI = "d_imsi";
        public static final String IMEI = "d_imei";
        public static final String WIFI_MAC = "d_wifi_mac";
        public static final String MODEL = "d_model";
        public static final String OS_SDK = "d_os_version";
        public static final String DISPLAY = "d_display";
        public static final String VERSION_CODE = "d_package_version";
        public static final String VERSION_NAME = "d_package_name";
        public static final String RAM = "d_ram";
        public static final String NET = "d_net";
        public static final String TERMINAL = "d_terminal";
    }

    // apiReqeustCode 用于区分用户选择的哪个支付方式
    public static class ApiReqeustCode {
        /**
         * Codes 1 to 4 are distinct within this class but coincide with other small codes
         * elsewhere in Constants.
         */
        public static final int ReqeustCode_BindedCard = 0x01;
        public static final int ReqeustCode_CreditCard = 0x02;
        public static final int ReqeustCode_DebitCard = 0x03;
        public static final int ReqeustCode_Cashier = 0x04;
    }
}
