/*
 * Serializable record of one chest with its points, image, lottery level and user.
 */
package com.fenledex.shdb.bean;

import java.io.Serializable;

public class IRData implements Serializable{

    public int frequency;
    public String chestName;
    public int chestPoints;
    public String chestImg;
    public int lotteryLevel;
    public int userId;

}
