// Stand-in for Play Billing 1.x's BillingClient (not served on Maven Central): only the members
// that IAPShop calls. It answers as an unpaid store: see Store for what a test may set.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

   public static final class BillingResponse {
      public static final int SERVICE_DISCONNECTED = -1;
      public static final int OK = 0;
      public static final int USER_CANCELED = 1;
      public static final int BILLING_UNAVAILABLE = 3;
      public static final int ERROR = 6;
      public static final int ITEM_NOT_OWNED = 8;
   }

   public static final class SkuType {
      public static final String INAPP = "inapp";
   }

   public static final class Builder {
      private PurchasesUpdatedListener listener;

      public Builder setListener(PurchasesUpdatedListener listener) {
         this.listener = listener;
         return this;
      }

      /**
       * A missing listener is not checked here, while the library's build() throws
       * IllegalArgumentException when no listener was set.
       */
      public BillingClient build() {
         return new BillingClient(listener);
      }
   }

   public static Builder newBuilder(Context context) {
      // The context is ignored here, while the library's builder keeps it for binding to the
      // store's service.
      return new Builder();
   }

   // Results come back later on the main thread, as from the store's service.
   private final Handler main = new Handler(Looper.getMainLooper());
   private final PurchasesUpdatedListener listener;
   private boolean ready = false;

   private BillingClient(PurchasesUpdatedListener listener) {
      this.listener = listener;
   }

   public boolean isReady() {
      return ready;
   }

   public void startConnection(final BillingClientStateListener stateListener) {
      final int response = Store.takeSetupResponse();
      ready = response == BillingResponse.OK;
      main.post(new Runnable() {
         @Override public void run() {
            stateListener.onBillingSetupFinished(response);
         }
      });
   }

   public void endConnection() {
      ready = false;
   }

   public Purchase.PurchasesResult queryPurchases(String skuType) {
      if (!ready) {
         return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
      }
      return new Purchase.PurchasesResult(BillingResponse.OK, Store.owned());
   }

   public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
      final int response = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
      final List<SkuDetails> details = new ArrayList<SkuDetails>();
      for (String sku : params.skus) {
         details.add(new SkuDetails(sku, params.type));
      }
      main.post(new Runnable() {
         @Override public void run() {
            detailsListener.onSkuDetailsResponse(response, response == BillingResponse.OK ? details : null);
         }
      });
   }

   /**
    * The flow ends without a purchase unless a test's own call paid or cancelled it.
    */
   public int launchBillingFlow(Activity activity, BillingFlowParams params) {
      if (!ready) {
         return BillingResponse.SERVICE_DISCONNECTED;
      }
      final int response = Store.takeFlowResponse();
      final List<Purchase> purchases = new ArrayList<Purchase>();
      if (response == BillingResponse.OK) {
         purchases.add(Store.own(params.skuDetails.getSku()));
      }
      main.post(new Runnable() {
         @Override public void run() {
            listener.onPurchasesUpdated(response, response == BillingResponse.OK ? purchases : null);
         }
      });
      return BillingResponse.OK;
   }

   public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
      final int response = Store.consume(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
      main.post(new Runnable() {
         @Override public void run() {
            consumeListener.onConsumeResponse(response, purchaseToken);
         }
      });
   }
}
