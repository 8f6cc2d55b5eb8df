// Stand-in for Play Billing 1.x's SkuDetails: only the members that IAPShop calls.
package com.android.billingclient.api;

public class SkuDetails {

   private final String sku;
   private final String type;

   SkuDetails(String sku, String type) {
      this.sku = sku;
      this.type = type;
   }

   public String getSku() {
      return sku;
   }

   @Override
   public String toString() {
      return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
   }
}
