/*
 * Prints rather than asserts: the price SkuUtil gives for the product, every message logged under
 * tag Unity, and the text of the last toast, if any. The stub's paid is left null, so 4.99 ends
 * with the unpaid flag.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Plays the Unity engine's part: starts the activity and buys the product given by -Dproduct. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Defaults to 4.99 when -Dproduct is not given.
        String product = System.getProperty("product", "4.99");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("price of " + product + ": " + SkuUtil.getValue(product));
        activity.StartGooglePay(product);
        // Idles the main looper so queued billing callbacks run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
