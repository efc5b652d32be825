/*
 * Serializable holder for one notice or message: title, body text, image, button label and link.
 * LeLinkUtil reads the title and link from it to open the page.
 */
package com.letv.letvsdk.datamodel;

import java.io.Serializable;

/**
 * 公告或消息详情：标题、内容、图片、按钮文字和链接
 */
public class DetailDataModel implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String title;

    private String content;

    private String pic;

    private String buttonName;

    private String urlLink;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getUrlLink() {
        return urlLink;
    }
}
