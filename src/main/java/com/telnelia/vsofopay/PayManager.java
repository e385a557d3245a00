/*
 * A process-wide singleton that holds the order being paid. launch stores the application context,
 * order number, order info and result callback, then starts TelneliaPayActivity, which reads them
 * back through the getters. A later launch overwrites all four values, so only the newest order
 * and callback are kept.
 */
package com.telnelia.vsofopay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

final class PayManager {
    private Context context;
    private IPayResultCallback resultCallback;
    private static PayManager instance;
    private String orderNo;
    private String orderInfo;

    static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    String getOrderInfo() {
        return this.orderInfo;
    }

    final void launch(Activity activity, String orderNo, String orderInfo,
                      IPayResultCallback resultCallback) {

        // The application context is kept rather than the activity. Starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is why the flag is set below.
        this.context = activity.getApplicationContext();
        this.orderNo = orderNo;
        this.orderInfo = orderInfo;
        this.resultCallback = resultCallback;
        
        Intent intent = new Intent();
        intent.setClass(this.context, TelneliaPayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    String getOrderNo() {
        return this.orderNo;
    }

    IPayResultCallback getResultCallback() {
        return this.resultCallback;
    }

    Context getContext() {
        return this.context;
    }
}
