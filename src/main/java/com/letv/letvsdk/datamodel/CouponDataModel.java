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

    private int totalPage;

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

    public static class CouponData {

        private String id;

        private String name;

        /**
         * 面额，元
         */
        private float amount;

        /**
         * 满多少元可用，0 为无门槛
         */
        private float conditions;

        /**
         * 到期日期，如 2025-12-31
         */
        private String endTime;

        /**
         * 0：未使用，1：已使用，2：已过期
         */
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getAmount() {
            return amount;
        }

        public float getConditions() {
            return conditions;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getStatus() {
            return status;
        }
    }
}
