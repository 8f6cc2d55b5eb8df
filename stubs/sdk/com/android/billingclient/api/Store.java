// Stand-in for the store behind Play Billing: what is owned, and how the next setup and
// purchase flow end. Unpaid unless a test's own call says otherwise.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Store {

   private static final List<Purchase> owned = new ArrayList<Purchase>();
   private static int nextSetup = BillingClient.BillingResponse.OK;
   private static int nextFlow = BillingClient.BillingResponse.ERROR;

   private Store() {
   }

   /** Test call: the next connection's setup finishes with this response. */
   public static void setNextSetupResponse(int response) {
      nextSetup = response;
   }

   /** Test call: the next purchase flow ends with this response (OK: paid). */
   public static void setNextFlowResponse(int response) {
      nextFlow = response;
   }

   /** Test call, and a paid flow: the store now holds a purchase of sku. */
   public static synchronized Purchase own(String sku) {
      Purchase purchase = new Purchase(sku);
      owned.add(purchase);
      return purchase;
   }

   public static synchronized List<Purchase> owned() {
      return new ArrayList<Purchase>(owned);
   }

   /** Test call: a new store, nothing owned, unpaid. */
   public static synchronized void reset() {
      owned.clear();
      nextSetup = BillingClient.BillingResponse.OK;
      nextFlow = BillingClient.BillingResponse.ERROR;
   }

   static synchronized int takeSetupResponse() {
      int response = nextSetup;
      nextSetup = BillingClient.BillingResponse.OK;
      return response;
   }

   static synchronized int takeFlowResponse() {
      int response = nextFlow;
      nextFlow = BillingClient.BillingResponse.ERROR;
      return response;
   }

   static synchronized boolean consume(String purchaseToken) {
      for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
         if (it.next().getPurchaseToken().equals(purchaseToken)) {
            it.remove();
            return true;
         }
      }
      return false;
   }
}
