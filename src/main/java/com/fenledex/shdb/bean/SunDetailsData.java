/*
 * Serializable record of one shared post: author id, name and face, content, reply count and
 * creation date.
 */
package com.fenledex.shdb.bean;

import java.io.Serializable;

/**
 * 晒单实体类
 */

public class SunDetailsData implements Serializable{

    public int uid;
    public int shareInfoId;
    public String userFace;
    public String userName;
    public String content;
    public int reCount;
    public String createDate;
    public int userId;

}
