/*
 * Row data for the newest list, built either empty or from an icon id, title and content.
 */
package com.fenledex.shdb.bean;

/**
 * 最新揭晓
 */
public class NewestData {

    public int icon_image;
    public String titleNewsest;
    public String contentNewsest;
    public int icon_right;

    /**
     * icon_right is left unset and stays zero.
     */
    public NewestData(int icon_image, String titleNewsest, String contentNewsest) {
        this.icon_image = icon_image;
        this.titleNewsest = titleNewsest;
        this.contentNewsest = contentNewsest;
    }

    public NewestData() {

    }


}
