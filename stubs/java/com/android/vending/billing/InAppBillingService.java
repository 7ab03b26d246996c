/*
 * Stand-in for the store's in-app billing service (Google Play, not to be had here). It sells
 * nothing: a buy is answered "billing unavailable" and a consume "item not owned", so the user
 * stays unpaid.
 */
package com.android.vending.billing;

import android.os.Bundle;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    public static int consumePurchase(String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
