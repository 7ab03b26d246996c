package com.priveza.util;

import java.util.HashMap;
import java.util.Map;

/** The products listed in the store and the purchases the user owns, by product id. */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
