/*
 * Checks that each listed product id, read as a number, is its own price, and that the unlisted id
 * 2.99 prices at 0.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SkuUtilTest {

    @Test
    public void priceIsTheNumberTheIdNames() {
        for (String id : SkuUtil.getProList()) {
            assertEquals(Double.parseDouble(id), SkuUtil.getValue(id), 0);
        }
        assertEquals(0.0, SkuUtil.getValue("2.99"), 0);
    }
}
