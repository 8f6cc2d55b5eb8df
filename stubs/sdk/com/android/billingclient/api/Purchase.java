// Stand-in for Play Billing 1.x's Purchase: only the members that IAPShop calls.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class Purchase {

   public static class PurchasesResult {
      private final int responseCode;
      private final List<Purchase> purchases;

      PurchasesResult(int responseCode, List<Purchase> purchases) {
         this.responseCode = responseCode;
         this.purchases = purchases;
      }

      public int getResponseCode() {
         return responseCode;
      }

      public List<Purchase> getPurchasesList() {
         return purchases;
      }
   }

   private final String sku;
   private final String token = UUID.randomUUID().toString();
   private final String json;

   Purchase(String sku) {
      this.sku = sku;
      // The JSON holds only productId and purchaseToken, while the store's original JSON also
      // carries fields such as orderId, packageName and purchaseTime.
      json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
   }

   public String getSku() {
      return sku;
   }

   public String getPurchaseToken() {
      return token;
   }

   public String getOriginalJson() {
      return json;
   }

   /** A digest of the JSON stands in for the store's signature. */
   public String getSignature() {
      try {
         byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
         return Base64.getEncoder().encodeToString(digest);
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }
}
