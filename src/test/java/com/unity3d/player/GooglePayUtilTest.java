/*
 * Drives the purchase path end to end under Robolectric. The activity calls StartGooglePay, the
 * in-memory BillingClient answers each call with the code a test puts in answers, and the Unity
 * stub's messages are read back from log tag Unity. answers, paid and owned are static and shared
 * by all tests, so @After empties them. Each case checks which messages Unity got, whether the
 * error toast appeared and what stays unconsumed in owned.
 */
package com.unity3d.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePayUtilTest {

    /**
     * UnitySendMessage joins object, method and message with spaces, so these are object
     * AdVideoPlay, method androidPurchaseSuccessful and argument 1 or 0.
     */
    private static final String PAID = "AdVideoPlay androidPurchaseSuccessful 1";
    private static final String NOT_PAID = "AdVideoPlay androidPurchaseSuccessful 0";

    private UnityPlayerActivity activity;

    @Before
    public void start() {
        // setup() runs onCreate, so GooglePayUtil is created and initialised before each test.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        BillingClient.answers.clear();
        BillingClient.paid = null;
        BillingClient.owned.clear();
    }

    /** What Unity received for one purchase of the product. */
    private List<String> buy(String product) {
        // Without this, messages from earlier purchases in the same test would also be collected.
        ShadowLog.clear();
        activity.StartGooglePay(product);
        // Runs the tasks queued on the main looper, so queued callbacks finish before the log is
        // read.
        shadowOf(getMainLooper()).idle();
        List<String> received = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            received.add(item.msg);
        }
        return received;
    }

    private static Purchase purchase(String orderId, int state) throws JSONException {
        // The stub Purchase reads only orderId, purchaseToken and purchaseState. Every purchase
        // here shares token tok, so a consume removes them all from owned.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"tok\",\"purchaseState\":" + state + "}", "sig");
    }

    @Test
    public void unpaidPurchaseIsNotPaid() {
        // With paid null, the stub ends the flow with USER_CANCELED, which reaches Unity as 0 with
        // no toast.
        assertEquals(List.of(NOT_PAID), buy("4.99"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void paidPurchaseSendsOrderAndIsConsumed() throws JSONException {
        BillingClient.paid = purchase("GPA.1", Purchase.PurchaseState.PURCHASED);
        // Expects the success flag first, then the order as JSON: token tok as receipt_data, GPA.1
        // as transaction_id and the requested id as product_id.
        assertEquals(List.of(PAID, "AdVideoPlay BuyGoodsSuccess "
                + "{\"receipt_data\":\"tok\",\"transaction_id\":\"GPA.1\",\"product_id\":\"4.99\"}"), buy("4.99"));
        assertTrue(BillingClient.owned.isEmpty());
    }

    private void assertFailsWithToast(String call, int code) {
        BillingClient.answers.put(call, code);
        // Counted before the call because earlier calls in the same test have already shown
        // toasts; exactly one more must appear.
        int toasts = ShadowToast.shownToastCount();
        assertEquals(List.of(NOT_PAID), buy("4.99"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Cleared so the next call in the same test starts with every answer OK.
        BillingClient.answers.clear();
    }

    @Test
    public void failuresBeforeTheFlowShowTheErrorToast() {
        assertFailsWithToast("startConnection", BillingResponseCode.SERVICE_UNAVAILABLE);
        assertFailsWithToast("isFeatureSupported", BillingResponseCode.SERVICE_UNAVAILABLE);
        assertFailsWithToast("querySkuDetailsAsync", BillingResponseCode.SERVICE_UNAVAILABLE);
        // lost, and lost again on the one retry
        assertFailsWithToast("startConnection", BillingResponseCode.SERVICE_DISCONNECTED);
    }

    @Test
    public void purchaseResults() throws JSONException {
        BillingClient.paid = purchase("GPA.2", 2); // pending
        assertEquals(List.of(NOT_PAID), buy("4.99"));
        // This purchased order, with id 12345, gets only the success flag and no order message,
        // unlike GPA.1 in the test above.
        BillingClient.paid = purchase("12345", Purchase.PurchaseState.PURCHASED);
        assertEquals(List.of(PAID), buy("4.99"));
        // paid is still set, so here the 0 comes from the launch code alone.
        BillingClient.answers.put("launchBillingFlow", BillingResponseCode.SERVICE_UNAVAILABLE);
        assertEquals(List.of(NOT_PAID), buy("4.99"));
    }

    @Test
    public void unavailableConsumeIsRetriedFromHistory() throws JSONException {
        BillingClient.paid = purchase("GPA.3", Purchase.PurchaseState.PURCHASED);
        BillingClient.answers.put("consumeAsync", BillingResponseCode.SERVICE_UNAVAILABLE);
        // consumeAsync fails, so the purchase stays in owned.
        buy("4.99");
        BillingClient.answers.clear();
        assertEquals(1, BillingClient.owned.size());
        // Advancing the clock one second runs the delayed retry, which finds the purchase through
        // the history query and consumes it, since every answer is OK again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(BillingClient.owned.isEmpty());
    }
}
