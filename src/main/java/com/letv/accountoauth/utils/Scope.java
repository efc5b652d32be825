/*
 * Holds the authorization scope names as string constants.
 */
package com.letv.accountoauth.utils;

/**
 * 授权领域接口列表
 */
public class Scope {

    public static final String USER_BASIC_SHOW = "user_basic_show";
    public static final String USER_HIGHER_SHOW = "user_higher_show";
    public static final String USER_BASIC_SILENT = "user_basic_silent";

}
