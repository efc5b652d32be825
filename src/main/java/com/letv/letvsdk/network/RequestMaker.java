/*
 * Builds one preconfigured IRequest for each server call of the SDK: coupons, messages and
 * notices, and wallet operations such as phone binding, payment passwords, bank cards and
 * transaction history. Every factory method follows the same path. It copies its arguments into a
 * fresh HashMap of string parameters. It then hands that map, a UrlSet constant, a request method
 * and a Gson TypeToken for IResponse of the expected model to IRequest.Builder, and returns what
 * create() builds. Nothing in this class executes the request. The only shared state is the lazily
 * created singleton, so the factory methods can be called in any order.
 */
package com.letv.letvsdk.network;

import com.google.gson.reflect.TypeToken;
import com.letv.letvsdk.activity.history.TransactionListFragment;
import com.letv.letvsdk.datamodel.CouponDataModel;
import com.letv.letvsdk.datamodel.CouponNotifyDataModel;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.datamodel.LeBankCardInfo;
import com.letv.letvsdk.datamodel.LePayUserInfo;
import com.letv.letvsdk.datamodel.LeTransactionModel;
import com.letv.letvsdk.datamodel.MessageListModel;
import com.letv.letvsdk.datamodel.MessageNewModel;
import com.letv.letvsdk.datamodel.MessageNoticeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Instances of RequestMaker are handling configuration of requests of network</p>
 */
public class RequestMaker {

    /**
     * disable the constructor to prevent the creation of instances, instead of the singleton pattern to replace
     */
    private RequestMaker() {

    }

    /**
     * Holds the single shared instance. It stays null until the first getInstance call, and it is
     * read or written only inside that synchronized method.
     */
    private static RequestMaker requestMaker = null;

    /**
     * the method to get instance of object RequestMaker
     *
     * @return return the instance
     */
    public static synchronized RequestMaker getInstance() {
        // The synchronized modifier makes the null check and the assignment one step, so two
        // threads calling at once cannot each create an instance. The class has no other fields,
        // so the instance carries no request state.
        if (requestMaker == null) {
            requestMaker = new RequestMaker();
            // The first call returns the newly created instance. Every later call skips this
            // branch and returns the same object below.
            return requestMaker;
        }
        return requestMaker;
    }

    /**
     * 获取登录后优惠券信息
     * @return
     */
    public IRequest<CouponNotifyDataModel> getLoginCouponRequest(String userid, String appid, String sdkvn, String channelId, String mac, String imei) {
        // Keys are the parameter names sent to the server, so the user goes under letvUserId here,
        // unlike the userId key used by the wallet requests further down. A null argument is
        // stored as a null value, which HashMap accepts; nothing in this method checks for it.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        // The anonymous TypeToken subclass keeps the full generic type
        // IResponse<CouponNotifyDataModel> at runtime, which a plain class literal would lose to
        // erasure. setTag receives a fresh Object on each call, so no two requests built here
        // share a tag.
        return new IRequest.Builder<CouponNotifyDataModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_COUPON_LOGIN)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<CouponNotifyDataModel>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * Takes the same six arguments and builds the same parameter map as getLoginCouponRequest;
     * only the URL constant differs, so a change to the shared parameters must be made in both
     * methods.
     */
    public IRequest<CouponNotifyDataModel> getPayCouponRequest(String userid, String appid, String sdkvn, String channelId, String mac, String imei) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        return new IRequest.Builder<CouponNotifyDataModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_COUPON_PAY)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<CouponNotifyDataModel>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * Page-based coupon lookup. count and lastPage are ints turned into strings, so count 20 and
     * lastPage 3 are sent as size "20" and page "3". status is passed through unchanged, and there
     * is no range check, so zero or negative numbers reach the server as written.
     */
    public IRequest<CouponDataModel> getCouponQueryRequest(String userid, String appid, String status, int count, int lastPage, String sdkvn, String channelId, String mac, String imei) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("status", status);
        paramsMap.put("size", String.valueOf(count));
        paramsMap.put("page", String.valueOf(lastPage));
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        return new IRequest.Builder<CouponDataModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_COUPON_QUERY)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<CouponDataModel>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 查询是否有新的消息通知
     *
     * @param userid
     * @param appid
     * @return
     */
    public IRequest<MessageNewModel> getMessageNewRequest(String userid, String appid, String timeStamp, String sdkvn, String channelId, String mac, String imei) {
        // timeStamp is forwarded as a string without parsing or formatting, so the caller decides
        // its format.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("timeStamp", timeStamp);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        // Like the coupon requests, this uses GET with setRetryNumber(1); every factory in this
        // class passes the same retry number.
        return new IRequest.Builder<MessageNewModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_NEW)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNewModel>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 获取公告
     *
     * @param packagename
     * @param appid
     * @param versioncode
     * @return
     */
    public IRequest<MessageNoticeModel> getMessageNoticeRequest(String packagename, String appid, String versioncode, String letvuserid, String sdkvn, String channelid, String mac, String imei) {
        // This method puts appId first, unlike getMessageQuitNoticeRequest, but a HashMap keeps no
        // insertion order, so the order of the put calls carries no meaning.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", appid);
        paramsMap.put("packagename", packagename);
        paramsMap.put("versioncode", versioncode);
        paramsMap.put("letvUserId", letvuserid);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelid);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        // The two notice requests are the only ones here that pass false to setUseCustomRules;
        // every other factory passes true. Copying one of these methods as a template for a new
        // request therefore changes that flag.
        return new IRequest.Builder<MessageNoticeModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_NOTICE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNoticeModel>>() {
                }.getType())
                .setUseCustomRules(false)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 获取退出公告
     *
     * @param packagename
     * @param appid
     * @param versioncode
     *
     * @return
     */
    public IRequest<MessageNoticeModel> getMessageQuitNoticeRequest(String packagename, String appid, String versioncode, String userid, String sdkvn, String channelId, String mac, String imei) {
        // Same parameters as getMessageNoticeRequest under the same keys, despite the different
        // argument names; the two requests differ only in URL.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("packagename", packagename);
        paramsMap.put("appId", appid);
        paramsMap.put("versioncode", versioncode);
        paramsMap.put("letvUserId", userid);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        return new IRequest.Builder<MessageNoticeModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_QUIT_NOTICE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNoticeModel>>() {
                }.getType())
                .setUseCustomRules(false)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 查询消息列表
     *
     * @return
     */
    public IRequest<MessageListModel> getMessageListRequest(String userid, String appid, int page, int size, String sdkvn, String channelId, String mac, String imei) {
        // page and size are converted with String.valueOf, so page 1 and size 10 become "1" and
        // "10". The argument order here is page then size, the reverse of getCouponQueryRequest's
        // count then lastPage, and callers must pass them accordingly.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("size", String.valueOf(size));
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        return new IRequest.Builder<MessageListModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_LIST)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageListModel>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 获取消息详情
     *
     * @param id
     * @param appid
     * @return
     */
    public IRequest<DetailDataModel> getMessageDetailRequest(String userid, String appid, String id, String sdkvn, String channelId, String mac, String imei) {
        // id selects the message and is sent as given, alongside the same user and device keys
        // used by the message list request.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("id", id);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei", imei);
        return new IRequest.Builder<DetailDataModel>().setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_DETAIL)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<DetailDataModel>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }


    /**
     * 获取钱包用户信息
     *
     * @param userId
     * @return
     */
    public IRequest<LePayUserInfo> getLePayUserInfo(String userId) {
        // From here down, the wallet requests use POST, key the user as userId rather than
        // letvUserId, and send no app or device parameters.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        return new IRequest.Builder<LePayUserInfo>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_USER_INFO)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<LePayUserInfo>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 获取验证码
     *
     * @param userId
     * @param telephone
     * @param type
     * @return
     */
    public IRequest<String> getVerifyCode(String userId, String telephone, String type) {
        // Sends userId, telephone and type; checkPhoneVerifyCode sends the same three keys plus
        // code.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("telephone", telephone);
        paramsMap.put("type", type);
        // The response is parsed as IResponse<String>, so the payload stays a raw string rather
        // than a model; the same holds for every other String-typed wallet call below.
        return new IRequest.Builder<String>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_GET_VERIFY_CODE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<String>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 绑定手机
     *
     * @param userId
     * @param telephone
     * @param code
     * @return
     */
    public IRequest<String> bindingPhone(String userId, String telephone, String code) {
        // Shares the userId, telephone and code keys with checkPhoneVerifyCode, but omits type and
        // uses its own URL.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("telephone", telephone);
        paramsMap.put("code", code);
        return new IRequest.Builder<String>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_BINDING_PHONE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<String>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 设置支付短信提醒
     *
     * @param userId
     * @param isSmsAlert
     * @return
     */
    public IRequest<String> setLePayRemind(String userId, boolean isSmsAlert) {
        // The boolean is sent as a digit: true becomes "1", and false keeps the default 0 and is
        // sent as "0". The server never receives the words true or false.
        int isSmsAlertValue = 0;
        if (isSmsAlert) {
            isSmsAlertValue = 1;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("isSmsAlert", String.valueOf(isSmsAlertValue));
        return new IRequest.Builder<String>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_PAY_REMIND)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<String>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 验证手机验证码
     *
     * @param userId
     * @param telephone
     * @param code
     * @param type
     * @return
     */
    public IRequest<String> checkPhoneVerifyCode(String userId, String telephone, String code, String type) {
        // The four keys here are getVerifyCode's three plus code.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("telephone", telephone);
        paramsMap.put("code", code);
        paramsMap.put("type", type);
        return new IRequest.Builder<String>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_CHECK_PHONE_VERIFY_CODE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<String>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 设置支付密码
     *
     * @param userId
     * @param telephone
     * @param password
     * @return
     */
    public IRequest<String> setLePayPassword(String userId, String telephone, String password) {
        // The new password goes under the key password, the same key checkPayPassword uses, so
        // only the URL tells the two calls apart.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("telephone", telephone);
        paramsMap.put("password", password);
        return new IRequest.Builder<String>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_SET_PAY_PASSWORD)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<String>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 验证支付密码
     *
     * @param userId
     * @param telephone
     * @param oldPassword
     * @return
     */
    public IRequest<String> checkPayPassword(String userId, String telephone, String oldPassword) {
        // oldPassword is placed under the password key, so the server sees it under the same name
        // as in setLePayPassword.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("telephone", telephone);
        paramsMap.put("password", oldPassword);
        return new IRequest.Builder<String>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_CHECK_PAY_PASSWORD)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<String>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 绑定的银行卡列表
     *
     * @param userid
     * @return
     */
    public IRequest<ArrayList<LeBankCardInfo>> getBindingBankCardList(String userid) {
        // Only userId is sent. The declared result is a list, so the TypeToken nests
        // ArrayList<LeBankCardInfo> inside IResponse to keep both levels of the generic type.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userid);
        return new IRequest.Builder<ArrayList<LeBankCardInfo>>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_GET_BINDING_BANK_CARD_LIST)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<ArrayList<LeBankCardInfo>>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 解除绑定银行卡
     *
     * @param userId
     * @param bankCardNumber
     * @return
     */
    public IRequest<String> unbindBankCard(String userId, String bankCardNumber) {

        // The card number goes under the key cardNo, not under its argument name.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("cardNo", bankCardNumber);
        return new IRequest.Builder<String>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_UNBIND_BANK_CARD)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<String>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }

    /**
     * 获取某个用户的交易记录
     *
     * @param userid
     * @param page
     * @param size
     * @return
     */
    public IRequest<LeTransactionModel> getTransactionRecord(TransactionListFragment.TransactionType transactionType, String userid, int page, int size) {

        // Pay history is the default, and only the consumptionRecord type switches the URL. Any
        // other type, and also null, since null never equals an enum constant, fetches pay
        // history. The two URLs are built on different UrlSet bases: pay history on the native
        // base and consumption on the order base. Both go through the same POST request below.
        String url = UrlSet.URL_TRANSACTION_GET_PAY_HISTORY;
        if (transactionType == TransactionListFragment.TransactionType.consumptionRecord) {
            url = UrlSet.URL_TRANSACTION_GET_CONSUMPTION_HISTORY;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userid);
        // page and size use the same String.valueOf conversion as the message list; for example,
        // page 2 and size 15 become "2" and "15".
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("size", String.valueOf(size));
        return new IRequest.Builder<LeTransactionModel>().setRequestMethod(IRequest.RequestMethod.POST)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(url)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<LeTransactionModel>>() {
                }.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();
    }
}
