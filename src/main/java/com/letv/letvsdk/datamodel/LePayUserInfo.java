/*
 * Serializable account record holding the user id, coin balances, bound phone and security flags;
 * LePaySelectActivity reads telephone and isSetPass from it to decide whether to prompt for
 * account completion.
 */
package com.letv.letvsdk.datamodel;

import java.io.Serializable;
import java.util.Locale;

public class LePayUserInfo implements Serializable {

    /**
     * Fixed explicitly so serialization does not rely on a computed UID.
     */
    private static final long serialVersionUID = 1L;

    private String msg;

    private int userId;

    private float mobileCoin;
    private float tvCoin;

    /**
     * Null or empty means no phone is bound; the payment screen then routes completion to phone
     * binding, and it treats any isSetPass other than 1 as a password not yet set.
     */
    private String telephone;

    /**
     * 0：没设置过密码，1：设置过密码
     **/
    private int isSetPass;

    /**
     * 0 短信没有开启，1短信开启
     **/
    private int isSmsAlert;

    private int isLockAlert;

    @Override
    public String toString() {
        // userId is an int formatted with %s, so it prints as plain decimal; an unset phone prints
        // as "null", e.g. "userId:42----isSetPass:0-----telephone:null".
        return String.format(Locale.getDefault(), "userId:%s----isSetPass:%d-----telephone:%s", userId, isSetPass, telephone);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public float getMobileCoin() {
        return mobileCoin;
    }

    public void setMobileCoid(float mobileCoin) {
        this.mobileCoin = mobileCoin;
    }

    public float getTvCoin() {
        return tvCoin;
    }

    public void setTvCoin(float tvCoin) {
        this.tvCoin = tvCoin;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getIsSetPass() {
        return isSetPass;
    }

    public void setIsSetPass(int isSetPass) {
        this.isSetPass = isSetPass;
    }

    public int getIsSmsAlert() {
        return isSmsAlert;
    }

    public void setIsSmsAlert(int isSmsAlert) {
        this.isSmsAlert = isSmsAlert;
    }

    public int getIsLockAlert() {
        return isLockAlert;
    }

    public void setIsLockAlert(int isLockAlert) {
        this.isLockAlert = isLockAlert;
    }
}
