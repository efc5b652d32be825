/*
 * Holds every server endpoint the SDK calls as a string constant, each built by joining one of
 * four base addresses to a fixed path. A single flag picks between the test and production base
 * for every constant, so all endpoints switch together. Coupon and message paths use the order
 * base pair, while account, phone, password, card and pay-history paths use the native base pair.
 * The consumption-history constant sits among the native entries but is built on the order base.
 * RequestMaker reads the public constants when it builds requests.
 */
package com.letv.letvsdk.network;

/**
 * A common place to manage all access to the server to the URL
 */

public class UrlSet {

    /**
     * Because this is a compile-time constant, each ternary below is a constant expression that
     * javac folds into one string and inlines into classes that read it, such as RequestMaker.
     * Changing the flag therefore needs those classes recompiled too. With false, every URL uses
     * the production bases. Each constant repeats its own base choice, so pointing a single
     * endpoint elsewhere means editing its own ternary.
     */
    private static final boolean BUILD_CONFIG_DEBUG = false;
    /**
     * 测试服务器
     */
    private static final String URL_SDK_SERVICE_TEST = "http://test.order.sdk.vendor.example";
    /**
     * 线上服务器
     */
    private static final String URL_SDK_SERVICE = "http://order.sdk.vendor.example";
    /**
     * 测试服务器 (native)
     */
    private static final String URL_SDK_SERVICE_NATIVE_TEST = "https://test.coin.sdk.vendor.example";
    /**
     * 线上服务器(native)
     */
    private static final String URL_SDK_SERVICE_NATIVE = "https://coin.sdk.vendor.example";

    private static final String SDK_SERVICE_ORDER = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST : URL_SDK_SERVICE;
    private static final String SDK_SERVICE_COIN = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST : URL_SDK_SERVICE_NATIVE;

    /**
     * 首次登录优惠券发放
     */
    public static final String URL_COUPON_LOGIN = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/order/couponService/grantCouponFirstLogin"
            : URL_SDK_SERVICE + "/order/couponService/grantCouponFirstLogin";
    /**
     * 支付优惠券信息查询
     */
    public static final String URL_COUPON_PAY = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/order/couponService/grantCouponRechargeQueryNoHeader"
            : URL_SDK_SERVICE + "/order/couponService/grantCouponRechargeQueryNoHeader";

    /**
     * Built on the order base like the other coupon paths, and read by
     * RequestMaker.getCouponQueryRequest.
     */
    public static final String URL_COUPON_QUERY = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/order/couponService/couponQueryOutSideNoHeader"
            : URL_SDK_SERVICE + "/order/couponService/couponQueryOutSideNoHeader";

    /**
     * 检测是否有未读信息
     */
    public static final String URL_MESSAGE_NEW = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/message/messageService/newMessage"
            : URL_SDK_SERVICE + "/message/messageService/newMessage";
    /**
     * 公告
     */
    public static final String URL_MESSAGE_NOTICE = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/message/messageService/getNotice"
            : URL_SDK_SERVICE + "/message/messageService/getNotice";

    /**
     * 退出公告
     */
    public static final String URL_MESSAGE_QUIT_NOTICE = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/message/messageService/getQuitNotice"
            : URL_SDK_SERVICE + "/message/messageService/getQuitNotice";
    /**
     * 查询消息列表
     */
    public static final String URL_MESSAGE_LIST = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/message/messageService/getUserMessage"
            : URL_SDK_SERVICE + "/message/messageService/getUserMessage";
    /**
     * 查询消息详情
     */
    public static final String URL_MESSAGE_DETAIL = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/message/messageService/messageDetail"
            : URL_SDK_SERVICE + "/message/messageService/messageDetail";
    /**
     * 获取用户账户信息
     */
    public static final String URL_USER_INFO = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/getUserCoin"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/getUserCoin";

    /**
     * 获取验证码接口
     */
    public static final String URL_GET_VERIFY_CODE = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/user/getVerificationCode"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/user/getVerificationCode";

    /**
     * 绑定手机接口
     */
    public static final String URL_BINDING_PHONE = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/user/bindPhone"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/user/bindPhone";

    /**
     * 支付提醒
     */
    public static final String URL_PAY_REMIND = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/user/isSmsAlert"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/user/isSmsAlert";

    /**
     * 验证手机验证码
     */
    public static final String URL_CHECK_PHONE_VERIFY_CODE = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/user/checkVerificationCode"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/user/checkVerificationCode";

    /**
     * 设置支付密码
     */
    public static final String URL_SET_PAY_PASSWORD = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/user/setPass"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/user/setPass";

    /**
     * 验证支付密码
     */
    public static final String URL_CHECK_PAY_PASSWORD = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/user/checkPass"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/user/checkPass";

    /**
     * 获取绑定的银行卡列表
     */
    public static final String URL_GET_BINDING_BANK_CARD_LIST = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/card/getbindinfo"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/card/getbindinfo";

    /**
     * 解绑银行卡
     */
    public static final String URL_UNBIND_BANK_CARD = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/card/unbindcard"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/card/unbindcard";

    /**
     * 获取某个用户的充值记录
     */
    public static final String URL_TRANSACTION_GET_PAY_HISTORY = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST + "/vc/service/getuserbuys"
            : URL_SDK_SERVICE_NATIVE + "/vc/service/getuserbuys";
    /**
     * 获取某个用户的消费记录
     */
    public static final String URL_TRANSACTION_GET_CONSUMPTION_HISTORY = BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST + "/app/orderService/userOrderQuery"
            : URL_SDK_SERVICE + "/app/orderService/userOrderQuery";
}
