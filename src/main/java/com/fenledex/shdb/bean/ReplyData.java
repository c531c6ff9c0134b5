/*
 * Plain record of one comment on a shared post, with author, content, reply count and date.
 */
package com.fenledex.shdb.bean;

public class ReplyData {

    public String userName;
    public int userId;
    public int uid;
    public int shareInfoId;
    public String userFace;
    public String content;
    public int reCommentId;
    public int reCount;
    public String createDate;


}
