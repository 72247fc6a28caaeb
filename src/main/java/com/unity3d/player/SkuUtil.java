/*
 * Holds the fixed set of in-app product IDs, each written as a price string, and maps an ID to its
 * numeric price.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class SkuUtil {

    /**
     * Returns a new list on each call, in ascending price order, so callers may modify it;
     * GooglePayUtil sends it as the full SKU query.
     */
    public static List<String> getProList() {
        List<String> skuList = new ArrayList<String>();
        skuList.add("1.99");
        skuList.add("4.99");
        skuList.add("5.99");
        skuList.add("6.99");
        skuList.add("9.99");
        skuList.add("12.99");
        skuList.add("19.99");
        skuList.add("24.99");
        skuList.add("39.99");
        skuList.add("49.99");
        skuList.add("99.99");
        return skuList;
    }

    /**
     * Compares ignoring case against the same eleven IDs, so "9.99" gives 9.99; an ID not in the
     * list, such as "2.99", gives 0.00, and a null ID throws NullPointerException.
     */
    public static double getValue(String product_id) {

        if(product_id.equalsIgnoreCase("1.99"))
            return 1.99;

        if(product_id.equalsIgnoreCase("4.99"))
            return 4.99;

        if(product_id.equalsIgnoreCase("5.99"))
            return 5.99;

        if(product_id.equalsIgnoreCase("6.99"))
            return 6.99;

        if(product_id.equalsIgnoreCase("9.99"))
            return 9.99;

        if(product_id.equalsIgnoreCase("12.99"))
            return 12.99;

        if(product_id.equalsIgnoreCase("19.99"))
            return 19.99;

        if(product_id.equalsIgnoreCase("24.99"))
            return 24.99;

        if(product_id.equalsIgnoreCase("39.99"))
            return 39.99;

        if(product_id.equalsIgnoreCase("49.99"))
            return 49.99;

        if(product_id.equalsIgnoreCase("99.99"))
            return 99.99;

        return 0.00;
    }

}
