/*
 * Plain data holder for one user's identity, image and experience value.
 */
package com.fenledex.shdb.bean;

public class ConsumptionData {

    public int userId;
    public String userType;
    public String userName;
    public String faceImg;
    public int experience;
}
