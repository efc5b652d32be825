package com.letv.letvsdk.utils;

/**
 * 与 com.letv.lepaysdk.utils.ResourceUtil 相同的按名字查找资源
 */
public class ResourceUtil extends com.letv.lepaysdk.utils.ResourceUtil {
}
