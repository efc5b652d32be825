/*
 * Generic envelope parsed from a response body: getEntity returns the data field, and code is
 * compared with the success code.
 */
package com.letv.letvsdk.network;

/**
 * 服务器返回的统一格式：{"code":"200","msg":"...","data":{...}}
 */
public class IResponse<T> {

    private String code;

    private T data;

    public String getCode() {
        return code;
    }

    public T getEntity() {
        return data;
    }
}
