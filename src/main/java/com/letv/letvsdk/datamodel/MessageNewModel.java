/*
 * Flags for new messages and new coupons, plus a timestamp, all read through getters.
 */
package com.letv.letvsdk.datamodel;

/**
 * 新消息、新优惠券提示：1 表示有新的
 */
public class MessageNewModel {

    private String timeStamp;

    private int coupon;

    private int message;

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getCoupon() {
        return coupon;
    }

    public int getMessage() {
        return message;
    }
}
