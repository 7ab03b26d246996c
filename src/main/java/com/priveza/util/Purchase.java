/*
 * Parses the store's JSON purchase text once in the constructor and keeps the raw text beside the
 * fields taken from it.
 */
package com.priveza.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it, in its original JSON. */
public class Purchase {
    String mOriginalJson;
    String mSku;
    long mPurchaseTime;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        // Only text that is not a JSON object throws; missing fields become an empty string or 0
        // through optString and optLong.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getToken() { return mToken; }
}
