/*
 * Holds one saved account: uid, token pair, nickname, avatar URL and login time, filled in by
 * AccountOauthUtil after login. Being Serializable lets it travel as an Intent extra to the
 * loading screen, and Gson writes and reads its fields for the saved account list.
 */
package com.letv.accountoauth.utils;

import java.io.Serializable;
import java.util.Locale;

/**
 * 第三方授权必要参数
 *
 */
public class Record implements Serializable {

    /**
     * A fixed version id; if it changes, Java deserialization rejects Record data written under
     * the old value.
     */
    private static final long serialVersionUID = 1L;

    public String uid; // 乐视用户id
    public String accessToken;
    public String refreshToken;
    public String nikeName; // 用户昵称
    public long loginTime; // 登录时间
    public boolean isPhoneCount;
    public String avatarUrl; // 用户头像路径

    @Override
    public String toString() {
        // The refresh token is left out of this string.
        return String.format(Locale.getDefault(), "uid:%s---accessToken:%s---nikeName:%s---avatarUrl:%s---loginTime:%d",
                uid, accessToken, nikeName, avatarUrl, loginTime);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isPhoneCount() {
        return isPhoneCount;
    }

    public void setPhoneCount(boolean isPhoneCount) {
        this.isPhoneCount = isPhoneCount;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
