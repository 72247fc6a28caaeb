/*
 * Drives one Google Play in-app purchase for the Unity player and reports each outcome back to
 * Unity. StartGooglePay builds a fresh BillingClient, connects, queries details for every SKU from
 * SkuUtil, and launches the billing flow for the requested one. The client then calls
 * onPurchasesUpdated, which tells Unity whether the purchase succeeded and passes each purchase to
 * handlePurchase. handlePurchase sends the order data to Unity and consumes the purchase; if the
 * service is unavailable it falls back to queryAndConsumePurchase, which retries on the shared
 * Handler. Init and setErrorToast must run before StartGooglePay, because the flow uses app and
 * errorToast.
 */
package com.unity3d.player;

import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class GooglePayUtil implements PurchasesUpdatedListener {

    /**
     * Activity set by Init; it is used both to build the BillingClient and as the host activity
     * for launchBillingFlow.
     */
    private UnityPlayerActivity app;

    /**
     * Replaced on every StartGooglePay call; the consume and history callbacks all use whichever
     * client is current.
     */
    private BillingClient mBillingClient;

    /**
     * Product requested by the latest StartGooglePay call; handlePurchase copies it into OrderInfo
     * instead of reading it from the purchase, so it always reflects the last request.
     */
    private String product_id;

    /**
     * Callback run on every setup, feature-check or SKU-query failure, always right after Unity is
     * sent "0".
     */
    private GooglePayUtil.errorToast errorToast;

    public void setErrorToast(GooglePayUtil.errorToast errorToast) {
        this.errorToast = errorToast;
    }

    /**
     * Created when the object is built, so the delayed retries run on the Looper of the
     * constructing thread.
     */
    private Handler handler = new Handler();




    /**
     * Must precede StartGooglePay, because app is passed to BillingClient.newBuilder.
     */
    public void Init(UnityPlayerActivity activity){
        app =activity;

    }


    /**
     * Every outcome reaches Unity as an androidPurchaseSuccessful message on the AdVideoPlay
     * object: "0" means failure or cancel, and "1" means at least one purchase completed.
     */
    public void StartGooglePay(final String product_id){

        this.product_id =product_id;

        // setListener(this) routes purchase results to onPurchasesUpdated; enablePendingPurchases
        // is required by the billing library builder.
        mBillingClient = BillingClient.newBuilder(app)
                .enablePendingPurchases()
                .setListener(this)
                .build();


        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup moves on to the SKU query; any other response code ends the
                // attempt here.
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    querySkuDetailsAsync(product_id);
                }else {
                    UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful","0");
                    errorToast.showToast();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a first disconnect the connection is tried once more; a second disconnect
                // is reported as a failure and is not retried.
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                            querySkuDetailsAsync(product_id);
                        }else {
                            UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful","0");
                            errorToast.showToast();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful","0");
                        errorToast.showToast();
                    }
                });
            }
        });

    }

    private void querySkuDetailsAsync(final String product_id) {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // All product IDs from SkuUtil are requested at once, and the matching one is picked from
        // the response below.
        params.setSkusList(SkuUtil.getProList()).setType(BillingClient.SkuType.INAPP);
        // Gated on the feature check for the string "bbb"; any response other than OK fails the
        // purchase without querying.
        if(mBillingClient.isFeatureSupported("bbb").getResponseCode() == BillingClient.BillingResponseCode.OK){
            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A null list is treated as a failure too, because the loop below cannot run
                    // on it.
                    if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {

                        UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful","0");
                        errorToast.showToast();
                        return;
                    }
                    // Launches the flow for the first detail whose SKU equals product_id; if none
                    // matches, the callback ends without launching a flow or messaging Unity.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (product_id.equals(skuDetails.getSku())) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // The result of the flow arrives later in onPurchasesUpdated, not
                            // here.
                            mBillingClient.launchBillingFlow(app, billingFlowParams);
                            return;
                        }
                    }

                }
            });
        }else {
            UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful","0");
            errorToast.showToast();
        }


    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // 支付成功
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // Unity gets one summary message for the whole batch: "1" if any purchase is in the
            // PURCHASED state, so one PURCHASED and one PENDING purchase still yield "1".
            boolean purchased = false;
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased = true;
                }
            }
            UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful",purchased ? "1" : "0");

            // Every purchase is passed on; handlePurchase itself skips those that are not
            // PURCHASED.
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
            // 支付取消
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful","0");
            // 支付失败
        } else {

            // Any other response code, or OK with a null list, ends up here.
            UnityPlayer.UnitySendMessage("AdVideoPlay","androidPurchaseSuccessful","0");
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are neither reported nor consumed here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        String orderId = purchase.getOrderId();
        // Only order IDs beginning with "GPA" are reported and consumed; all others are dropped
        // without a message.
        if (!orderId.startsWith("GPA")) {
            return;
        }

        // 发送购买成功数据
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setReceipt_data(purchase.getPurchaseToken());
        orderInfo.setTransaction_id(purchase.getOrderId());
        orderInfo.setProduct_id(product_id);

        // BuyGoodsSuccess carries the OrderInfo as Gson JSON; it is sent before consumption, so
        // Unity receives it even if consuming fails.
        UnityPlayer.UnitySendMessage("AdVideoPlay","BuyGoodsSuccess",new Gson().toJson(orderInfo));




        // 消费
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Consuming lets the same in-app product be bought again; only SERVICE_UNAVAILABLE
        // triggers a retry, and other failure codes are ignored.
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    // service unavailable: retry consuming from the purchase history after a delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryAndConsumePurchase();
                        }
                    }, 1000);
                }
            }
        });
    }
    /**
     * Scans the in-app purchase history and consumes every PURCHASED record; while the query fails
     * it reschedules itself every 1000 ms, with no limit on attempts.
     */
    private void queryAndConsumePurchase() {
        mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        // Check if the purchase history query was successful.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {

                            // query failed: try again after a delay
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryAndConsumePurchase();
                                }
                            }, 1000);

                        } else {

                            for (PurchaseHistoryRecord record : list) {
                                try {
                                    // Rebuilds a Purchase from the record's JSON and signature so
                                    // its state and token can be read; a JSON error skips only
                                    // that record.
                                    Purchase purchase =new Purchase(record.getOriginalJson(),record.getSignature());
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // 消费
                                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                // A SERVICE_UNAVAILABLE here schedules a whole new
                                                // history scan, not a retry of this single token.
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                                    // service unavailable: retry consuming from the purchase history after a delay
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            queryAndConsumePurchase();
                                                        }
                                                    }, 1000);
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                }
        );
    }


    /**
     * Implemented by the caller and supplied through setErrorToast; it is shown on every failure
     * reported before the billing flow starts.
     */
    interface errorToast{
        void showToast();
    }



}
