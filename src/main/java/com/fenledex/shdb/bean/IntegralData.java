/*
 * Holds sign-in count and status, commission points, and a keyed sign-in map.
 */
package com.fenledex.shdb.bean;

import java.util.Map;

public class IntegralData {

    public int signTimes;
    public int signStatus;
    public int commissionPoints;
    public Map<String,Integer> signInfo;

}
