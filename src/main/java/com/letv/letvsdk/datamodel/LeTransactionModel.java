/*
 * One page of recharge or spending records. It holds paging counters and a list of entries, each
 * with an app name, product title, price and creation time. The paging fields are public; the list
 * and the entry fields are read through getters.
 */
package com.letv.letvsdk.datamodel;

import java.util.ArrayList;

/**
 * 充值或消费记录的一页
 */
public class LeTransactionModel {

    public int totalPage;

    /**
     * 1：还有下一页
     */
    public int hasNext;

    private ArrayList<LeTransactionInfo> dataList;

    public ArrayList<LeTransactionInfo> getDataList() {
        return dataList;
    }

    public static class LeTransactionInfo {

        private String appName;

        private String productTitle;

        private float price;

        private String createTime;

        public String getAppName() {
            return appName;
        }

        public String getProductTitle() {
            return productTitle;
        }

        public float getPrice() {
            return price;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
