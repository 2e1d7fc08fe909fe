/*
 * Part of the billing stand-in (see IabHelper): the products and unconsumed purchases found.
 */
package com.lanrenia.android.pay.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap;

    Inventory(Map<String, Purchase> purchases) {
        purchaseMap = new HashMap<>(purchases);
    }

    void addSkuDetails(SkuDetails details) {
        if (details != null) {
            skuMap.put(details.getSku(), details);
        }
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
