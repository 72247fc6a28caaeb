/*
 * An Android activity hosting the game that passes each purchase request to a GooglePayUtil, which
 * onCreate creates and initialises. A short toast reports failures through the errorToast
 * callback. StartGooglePay must come after onCreate, or googlePayUtil is still null.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class UnityPlayerActivity extends Activity {

    private GooglePayUtil googlePayUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googlePayUtil = new GooglePayUtil();
        googlePayUtil.Init(this);
        googlePayUtil.setErrorToast(new GooglePayUtil.errorToast() {
            @Override
            public void showToast() {
                Toast.makeText(UnityPlayerActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // called by the game's scripts
    public void StartGooglePay(String product_id) {
        googlePayUtil.StartGooglePay(product_id);
    }
}
