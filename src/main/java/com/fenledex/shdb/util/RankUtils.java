/*
 * Maps a numeric total to a rank label and to a level badge drawable id, and a numeric user-type
 * string to its label; the methods are stateless, and each returns an empty string or 0 when no
 * branch matches.
 */
package com.fenledex.shdb.util;

import com.fenledex.shdb.R;

/**
 * 根据总佣金设置等级和勋章
 */
public class RankUtils {

    public static String getRank(int votes) {

        // Branches are tested in order and the first match wins, so a shared boundary such as
        // 50000 gets the lower range's label; any value above 10000000 reaches the last branch.
        String rank = "";

        // Negative values also land here.
        if (votes < 10000) {
            rank = "小将";

        } else if (votes >= 10000 && votes <= 50000) {
            rank = "少将";
        } else if (votes >= 50000 && votes <= 100000) {
            rank = "中将";
        } else if (votes >= 100000 && votes <= 500000) {
            rank = "上将";
        } else if (votes >= 500000 && votes <= 1000000) {
            rank = "少校";
        } else if (votes >= 100000 && votes <= 2000000) {
            rank = "中校";
        } else if (votes >= 2000000 && votes <= 5000000) {
            rank = "上校";
        } else if (votes >= 5000000 && votes <= 10000000) {
            rank = "大校";
        } else if (votes >= 1000000) {
            rank = "元帅";
        }

        return rank;
    }


    public static int getIntegral(int votes) {

        // Ranges here are half-open, e.g. 500000 gives image_lv3 and 499999 gives image_lv2;
        // negatives get image_lv1.
        int lavelIc = 0;

        if (votes < 50000) {
            lavelIc = R.drawable.image_lv1;
        } else if (votes >= 50000 && votes < 500000) {
            lavelIc = R.drawable.image_lv2;
        } else if (votes >= 500000 && votes < 1000000) {
            lavelIc = R.drawable.image_lv3;
        } else if (votes >= 1000000 && votes < 2000000) {
            lavelIc = R.drawable.image_lv4;
        } else if (votes >= 2000000 && votes < 5000000) {
            lavelIc = R.drawable.image_lv5;
        } else if (votes >= 5000000 && votes < 10000000) {
            lavelIc = R.drawable.image_lv6;
        } else if (votes >= 10000000) {
            lavelIc = R.drawable.image_lv7;
        }
        return lavelIc;
    }

    /**
     * 获取用户的userType对应的用户类型
     * @param userType 用户userType字段
     * @return 用户类型
     */
    public static String getUserType(String userType){
        String typeStr = "";
        // A null or non-numeric string makes parseInt throw NumberFormatException; numbers outside
        // 0 to 5 leave the empty string.
        switch (Integer.parseInt(userType)) {
            case 0:
                typeStr = "用户";
                break;
            case 1:
                typeStr = "工作人员";
                break;
            case 2:
                typeStr = "代理商";
                break;
            case 3:
                typeStr = "推广员";
                break;
            case 4:
                typeStr = "代理商待审核状态";
                break;
            case 5:
                typeStr = "商务经理";
                break;
        }

        return typeStr;
    }

}
