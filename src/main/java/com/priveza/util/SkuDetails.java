package com.priveza.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's listing in the store: its title and its price as the store shows it. */
public class SkuDetails {
    String mTitle;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mTitle = o.optString("title");
        mPrice = o.optString("price");
    }

    public String getTitle() { return mTitle; }
    public String getPrice() { return mPrice; }
}
