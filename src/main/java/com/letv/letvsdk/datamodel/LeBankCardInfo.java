/*
 * Read-only record of one bound bank card: bank code, card type name, card number and logo
 * address. Nothing in the class assigns the fields, so only getters exist.
 */
package com.letv.letvsdk.datamodel;

/**
 * 绑定的银行卡
 */
public class LeBankCardInfo {

    private String bank_code;

    private String card_ty_name;

    private String card_no;

    private String logo_url;

    public String getBank_code() {
        return bank_code;
    }

    public String getCard_ty_name() {
        return card_ty_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getLogo_url() {
        return logo_url;
    }
}
