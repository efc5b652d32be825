/*
 * One page of messages: whether more pages follow, the page count, and entries with an id, a title
 * and a send time. All values are read through getters, and nothing in the class assigns them.
 */
package com.letv.letvsdk.datamodel;

import java.util.ArrayList;

/**
 * 消息列表的一页
 */
public class MessageListModel {

    /**
     * 1：还有下一页
     */
    private int hasNext;

    private int totalPage;

    private ArrayList<MessageData> dataList;

    /**
     * Compare with 1 to decide whether to ask for the next page.
     */
    public int getHasNext() {
        return hasNext;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<MessageData> getDataList() {
        return dataList;
    }

    public static class MessageData {

        private String id;

        private String title;

        /**
         * 发送时间，毫秒
         */
        private String orderTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returned as text, so callers must parse the millisecond count before formatting it.
         */
        public String getOrderTime() {
            return orderTime;
        }
    }
}
