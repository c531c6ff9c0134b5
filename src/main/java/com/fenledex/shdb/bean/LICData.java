/*
 * Plain record of an application with its dates and status code.
 */
package com.fenledex.shdb.bean;

public class LICData {

    public int id;
    public int userId;
    public String applyDate;
    public String auditDate;
    public int status;

}
