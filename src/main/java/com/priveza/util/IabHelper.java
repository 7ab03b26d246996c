/*
 * Runs store billing operations one at a time, guarded by mAsyncOperation: flagStartAsync claims
 * the slot or throws IabAsyncInProgressException, and flagEndAsync frees it. A purchase claims the
 * slot in launchPurchaseFlow and frees it only when handleActivityResult gets the matching result
 * from the activity's onActivityResult. A consume calls the service on a new thread and frees the
 * slot and reports on the main thread. Every listener call comes after the slot is freed, so a
 * listener may start the next operation.
 */
package com.priveza.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/**
 * In-app billing through the store's billing service: buys a product (the store's buy screen
 * answers through onActivityResult) and consumes a purchase. One operation runs at a time.
 */
public class IabHelper {
    /**
     * IabResult treats only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Name of the running operation, or null when idle; only the synchronized flag methods touch
     * it.
     */
    private String mAsyncOperation;
    /**
     * Request code and listener of the purchase awaiting its buy-screen result; a null listener
     * means none is waiting.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // A second call while any operation runs throws here, before the service is asked.
        flagStartAsync("launchPurchaseFlow");
        Bundle buyIntentBundle = InAppBillingService.getBuyIntent(act.getPackageName(), sku, extraData);
        int response = buyIntentBundle.getInt(RESPONSE_CODE);
        // A refused buy intent frees the slot and reports a null purchase; nothing is stored, so
        // no result will be matched.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        // Stored before the buy screen starts so handleActivityResult can match its result.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // Clearing the listener makes a later result with this request code return false
            // instead of reporting twice.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."), null);
        }
    }

    /** Takes the result of the store's buy screen; false when it is not the pending purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or with no purchase waiting, is left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared first so each purchase reports once.
        mPurchaseListener = null;
        flagEndAsync();
        // Missing data counts as an error; data without a response code counts as success, leaving
        // the purchase data to decide.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        // Bound to the main looper, so the result arrives on the main thread whichever thread
        // called consumeAsync.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The response code picks the message: 0 gives "Successful consume of sku "
                // followed by the product id.
                int response = InAppBillingService.consumePurchase(purchase.getToken());
                final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }
}
