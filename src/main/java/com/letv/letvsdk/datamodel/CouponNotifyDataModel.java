/*
 * Serializable holder for a list of coupon entries, each carrying only a name; the couponlist
 * accessors read and write keyList directly.
 */
package com.letv.letvsdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponNotifyDataModel implements Serializable {

    private ArrayList<CouponName> keyList;

    public ArrayList<CouponName> getCouponlist() {
        return this.keyList;
    }

    public void setCouponlist(ArrayList<CouponName> key) {
        this.keyList = key;
    }

    public class CouponName implements Serializable {
        public String couponName;
    }
}
