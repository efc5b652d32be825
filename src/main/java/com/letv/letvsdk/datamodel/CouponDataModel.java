/*
 * One page of the coupon query reply, read by CouponActivity: hasNext enables load-more, totalPage
 * caps currentPage, and dataList fills the list.
 */
package com.letv.letvsdk.datamodel;

import java.util.ArrayList;

/**
 * 用户游戏优惠券的一页
 */
public class CouponDataModel {

    /**
     * 1：还有下一页
     */
    private int hasNext;

    /**
     * CouponActivity stops moving currentPage forward once it reaches this value.
     */
    private int totalPage;

    /**
     * May be null or empty; CouponActivity then shows a message on page 1 or keeps its current
     * rows on later pages.
     */
    private ArrayList<CouponData> dataList;

    public int getHasNext() {
        return hasNext;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<CouponData> getDataList() {
        return dataList;
    }

    /**
     * One coupon row, shown by CouponAdapter with its name, amount and end date.
     */
    public static class CouponData {

        private String id;

        private String name;

        /**
         * 面额，元
         */
        private float amount;

        /**
         * 到期日期，如 2025-12-31
         */
        private String endTime;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getAmount() {
            return amount;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
