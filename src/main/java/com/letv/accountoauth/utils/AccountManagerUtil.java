/*
 * Keeps the saved login accounts as one JSON array of Record under the preference key ao_info,
 * using Gson. Each change reads the whole list with getAllAccount, edits it in memory and writes
 * it back with a synchronous commit, so no copy is held between calls. Accounts are matched by
 * uid: addAccount replaces or appends, orders the list by loginTime with the newest first, then
 * trims it. Access goes through the eagerly created instance returned by getInstance.
 */
package com.letv.accountoauth.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 帐号管理工具类
 *
 */
public class AccountManagerUtil {

    private static final String AO_INFO = "ao_info";

    private AccountManagerUtil() {};

    private static AccountManagerUtil accountManagerUtil = new AccountManagerUtil();

    public static AccountManagerUtil getInstance() {
        return accountManagerUtil;
    }

    /**
     * 判断是否登陆
     * @param context
     * @return
     */
    public boolean isLogin(Context context) {
        // Logged in while at least one account is saved; removeAccount may leave an empty list.
        ArrayList<Record> recordList = getAllAccount(context);
        return recordList != null && !recordList.isEmpty();
    }

    /**
     * 增加帐号
     * @param record 帐号记录
     * @return
     */
    public boolean addAccount(Context context, Record record) {
        // Null means nothing was ever stored, so an empty list is started and the first account
        // can still be saved.
        ArrayList<Record> recordList = getAllAccount(context);
        if (recordList == null) {
            recordList = new ArrayList<Record>();
        }
        int itemIndex = getRecordIndexForList(recordList, record);
        // A matching uid is replaced in place, so refreshed tokens or a newer loginTime overwrite
        // the old entry instead of adding a duplicate.
        if (itemIndex >= 0) {
            // 存在了,覆盖
            recordList.set(itemIndex, record);
        } else {
            // 不存在,添加
            recordList.add(record);
        }

        // 排序
        sort(recordList);
        // 保证前三个
        if (recordList.size() > 3) {
            // Entries removed here are the oldest ones, because the list was just sorted newest
            // first.
            for (int i = 0; i < recordList.size(); i++) {
                if (i > 2) {
                    recordList.remove(i);
                }
            }
        }

        Gson gson = new Gson();
        String recordListStr = gson.toJson(recordList);
        return LeSettingManager.edit(context).putString(AO_INFO, recordListStr).commit();
    }

    /** 判断是否存在,存在则返回索引 */
    private int getRecordIndexForList(ArrayList<Record> recordList, Record record) {
        int index = -1;
        for (int i = 0; i < recordList.size(); i++) {
            Record item = recordList.get(i);
            // 根据uid是否存在进行添加及其替换操作
            if (item.uid.equals(record.uid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取所有的授权列表
     * @return
     */
    public ArrayList<Record> getAllAccount(Context context) {
        // The null default separates a list that was never saved from a saved empty list.
        String recordStr = LeSettingManager.get(context).getString(AO_INFO, null);
        if (recordStr == null) {
            return null;
        }
        Gson gson = new Gson();
        // TypeToken keeps the generic element type, so Gson builds Record objects rather than
        // plain maps.
        return gson.fromJson(recordStr, new TypeToken<List<Record>>(){}.getType());
    }

    /** 按登录时间由近到远排序 */
    private void sort(ArrayList<Record> recordList) {
        Collections.sort(recordList, new Comparator<Record>() {
            @Override
            public int compare(Record record1, Record record2) {
                // The arguments are swapped so the larger loginTime comes first: times 100 and 200
                // end up ordered as [200, 100].
                return Long.compare(record2.loginTime, record1.loginTime);
            }
        });
    }

    /**
     * 移除帐号
     * @param context
     * @param record
     */
    public boolean removeAccount(Context context, Record record) {
        ArrayList<Record> recordList = getAllAccount(context);
        if(recordList == null) {
            // When nothing is saved, this returns false without writing.
            return false;
        }
        for (int i = 0; i < recordList.size(); i++) {
            Record item = recordList.get(i);
            // TextUtils.equals accepts a null uid on either side.
            if (TextUtils.equals(item.uid, record.uid)) {
                recordList.remove(i);
            }
        }
        Gson gson = new Gson();
        String recordListStr = gson.toJson(recordList);
        // The list is written back even when no uid matched.
        return LeSettingManager.edit(context).putString(AO_INFO, recordListStr).commit();
    }

    /** 移除所有帐号 */
    public boolean removeAllAccount(Context context) {
        // Removing the key makes getAllAccount return null and isLogin return false.
        return LeSettingManager.edit(context).remove(AO_INFO).commit();
    }

    public static void close() {
        // Clears the shared instance; getInstance returns null from then on.
        if (accountManagerUtil != null) {
            accountManagerUtil = null;
        }
    }

}
