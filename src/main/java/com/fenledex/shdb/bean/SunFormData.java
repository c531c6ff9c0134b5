/*
 * Serializable form data for a shared post: user and product ids, title, content, counts, two
 * image lists and dates.
 */
package com.fenledex.shdb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 晒单表单提交类
 */
public class SunFormData implements Serializable{

    public int userId;
    public String userName;
    public String userFace;
    public int productId;
    public int spellbuyProductId;
    public String shareTitle;
    public String shareContent;
    public int uid;
    public int reward;
    public int upCount;
    /**
     * Set independently of shareImagesBig, so the two lists need not match in length.
     */
    public List<String> shareImages220;
    public int replyCount;
    public List<String> shareImagesBig;
    public String shareDate;
    public String announcedTime;

}
