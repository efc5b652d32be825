/*
 * Wraps the list of notices shown on entry or exit, each as a DetailDataModel.
 */
package com.letv.letvsdk.datamodel;

import java.util.ArrayList;

/**
 * 进入或退出时的公告
 */
public class MessageNoticeModel {

    private ArrayList<DetailDataModel> dataList;

    public ArrayList<DetailDataModel> getDataList() {
        return dataList;
    }
}
