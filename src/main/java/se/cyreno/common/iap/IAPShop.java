/*
 * Connects Google Play Billing to a native object identified by native_instance, reporting every
 * billing outcome through static native callbacks, most of them run on the GL thread. The
 * constructor builds the BillingClient on the UI thread. connect() starts the service connection
 * and, on success, queries SKU details and owned purchases. onResume repeats those queries, or
 * reconnects when not connected. buy() records the product in ongoing so that a later failure in
 * onPurchasesUpdated can name it. destroy() ends the connection and detaches the shop from the
 * activity lifecycle.
 */
package se.cyreno.common.iap;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import se.cyreno.common.MainActivity;

public class IAPShop implements PurchasesUpdatedListener, SkuDetailsResponseListener, LifecycleObserver
{
   private final String TAG = "IAPShop2Java";
   /**
    * Sentinel held in client_response until the first setup result arrives.
    */
   public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

   /**
    * Last successful SKU details list, set in onSkuDetailsResponse; buy looks products up here.
    */
   List<SkuDetails> shopItems;
   /**
    * Opaque handle passed as object_ptr to every native callback so the native side can find its
    * owner.
    */
   private long native_instance       = 0;
   private MainActivity activity;
   private BillingClient client;
   /**
    * Set on setup success and after owned purchases are delivered, cleared on disconnect and in
    * destroy; onResume uses it to choose between requerying and reconnecting.
    */
   private boolean connected          = false;
   private int client_response        = BILLING_MANAGER_NOT_INITIALIZED;
   /**
    * Product id of the purchase flow launched last; reset to an empty string once a result for it
    * is reported.
    */
   private String ongoing;
   /**
    * Fixed-size list view over the platform ids passed in; used as the SKU query list and as the
    * full product set when deciding which products have expired.
    */
   List<String> producIds;

   IAPShop(long native_instance, final MainActivity activity, String[] platformIds)
   {
      // client stays null until this Runnable runs on the UI thread, so methods that use client
      // depend on it having run.
      producIds = Arrays.asList(platformIds);
      this.native_instance = native_instance;
      this.activity = activity;
      this.activity.runOnUiThread( new Runnable()
      {
         @Override public void run()
         {
            client = BillingClient.newBuilder(activity).setListener(IAPShop.this).build();
            activity.getLifecycle().addObserver(IAPShop.this);
         }
      } );
   }

   void connect()
   {
      // Start a client connection and query owned items.
      startServiceConnection( new Runnable()
         {
            @Override public void run()
            {
               refresh();
               retrievePurchases();
            }
         }
      );
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
   void onResume()
   {
      // Query owned items every time the app is resumed.
      if( connected )
      {
         refresh();
         retrievePurchases();
      }
      else // Not connected yet, try to connect again.
      {
         connect();
      }
   }

   /**
    * The connection is ended and the client dropped only if it is ready. connected and activity
    * are always cleared, and the shop leaves the activity's lifecycle on the UI thread. A second
    * destroy does nothing.
    */
   public void destroy()
   {
      Log.d(TAG, "Destroying the manager.");
      if( client != null && client.isReady() )
      {
         client.endConnection();
         client = null;
      }
      connected = false;
      final MainActivity leaving = activity;
      if( leaving != null ) // Already destroyed: nothing to leave.
         leaving.runOnUiThread( new Runnable()
         {
            @Override public void run()
            {
               leaving.getLifecycle().removeObserver(IAPShop.this);
            }
         } );
      activity = null;
   }

   /**
    * Start a connection to the Playstore for IAP Service.
    */
   public void startServiceConnection(final Runnable executeOnSuccess)
   {
      client.startConnection( new BillingClientStateListener()
         {
            @Override
            public void onBillingSetupFinished( int response )
            {
               Log.d(TAG, "Setup finished. Response code: " + response );
               if( response == BillingClient.BillingResponse.OK )
               {
                  connected = true;
                  if( executeOnSuccess != null )
                  {
                     executeOnSuccess.run();
                  }
               }
               else
               {  // Setup failed, report all non-consumables as expired.
                  // Without billing, ownership cannot be confirmed, so every non-consumable is
                  // reported as not owned; consumables get no callback.
                  for(String id : producIds)
                  {
                     if ( !IAPShop.isConsumable(native_instance, id) )
                        IAPShop.onPurchaseExpired(native_instance, id);
                  }
               }
               // Recorded after either branch, so it reflects the latest setup attempt, successful
               // or not.
               client_response = response;
            }

            @Override
            public void onBillingServiceDisconnected()
            {
               connected = false;
            }
         }
      );
   }

   /**
    * Fetch owned items from play store.
    */
   public void retrievePurchases()
   {
      // Synchronous query of the Play store's cached purchases; when the response code is not OK,
      // no callback is sent at all.
      Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.INAPP);
      if( result.getResponseCode() == BillingClient.BillingResponse.OK )
      {
         final List<Purchase> purchases = result.getPurchasesList();
         activity.runOnGLThread(new Runnable() {
            @Override public void run() {
               // Starts from every product id and removes each one found among the purchases. For
               // ids {a, b, c} with purchase b, only a and c are left, and each of them that is
               // non-consumable is reported expired.
               HashSet expiredIds = new HashSet(producIds);
               for (Purchase p : purchases) {
                  expiredIds.remove(p.getSku());
                  // Receipt data is the signature and the original JSON joined by '#'.
                  String data = p.getSignature() + "#" + p.getOriginalJson();
                  // owned_purchase is true only for non-consumables, marking them as owned items
                  // rather than new consumable purchases.
                  boolean nonConsumable = !IAPShop.isConsumable(native_instance, p.getSku());
                  IAPShop.onPurchaseSuccess(native_instance, p.getSku( ), data, p.getPurchaseToken( ), nonConsumable);
               }
               for(String id : (HashSet<String>)expiredIds)
               {
                  if ( !IAPShop.isConsumable(native_instance, id) )
                     IAPShop.onPurchaseExpired(native_instance, id);
               }
               connected = true;
            }
         });
      }
   }

   public void refresh()
   {
      SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
      skuBuilder.setType(BillingClient.SkuType.INAPP);
      // The result arrives in onSkuDetailsResponse, because this object is the listener.
      skuBuilder.setSkusList(producIds);
      client.querySkuDetailsAsync(skuBuilder.build(), this);
   }

   private SkuDetails getSkuDetails(String sku)
   {
      // Linear search by SKU; returns null when no detail matches.
      for (SkuDetails details : shopItems)
      {
         if ( details.getSku().equals(sku) )
            return details;
      }
      return null;
   }

   public void buy(final String platformID)
   {
      BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
      builder.setSkuDetails( getSkuDetails(platformID) );

      // Stored before launching so that onPurchasesUpdated can report a cancel or an error against
      // this product.
      ongoing = platformID;
      int responseCode = client.launchBillingFlow( activity, builder.build() );
      // A launch that fails immediately is reported as a failure that was not cancelled; no
      // onPurchasesUpdated call is relied on for it.
      if( responseCode != BillingClient.BillingResponse.OK )
         activity.runOnGLThread(new Runnable() { @Override public void run() { IAPShop.onPurchaseFailed(native_instance, platformID, false); } } );
   }

   public void consume(String signedData)
   {
      // signedData is passed to consumeAsync as the purchase token; the outcome is only logged and
      // never reaches native code.
      client.consumeAsync( signedData, new ConsumeResponseListener()
      {
         @Override public void onConsumeResponse( int responseCode, String outToken )
         {
            Log.d( "IAPShop2Java", "onConsumeResponse: " + responseCode + " - " + outToken );
         }
      } );
   }

   /**
    * Handle a result from querying of sku details.
    */
   @Override
   public void onSkuDetailsResponse( int responseCode, List<SkuDetails> skuDetailsList )
   {
      if( responseCode == BillingClient.BillingResponse.OK )
      {
         shopItems = skuDetailsList;
         // The SkuDetails objects themselves are handed to native code as an Object array.
         IAPShop.onItemsRefreshed( native_instance, shopItems.toArray() );
      }
      else if ( responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE )
      {
         // Billing unavailable, ignore.
      }
      else if ( responseCode == BillingClient.BillingResponse.SERVICE_DISCONNECTED )
      {  // Not connected, try connect and re-run refresh.
         // On a successful reconnect, connect reruns refresh and retrievePurchases. Other response
         // codes are ignored.
         connect();
      }
   }

   @Override
   public void onPurchasesUpdated( int response, @Nullable List<Purchase> purchases )
   {
      if( response == BillingClient.BillingResponse.OK )
      {
         activity.runOnGLThread(new Runnable()
         {
            @Override public void run()
            {
               for( Purchase p: purchases )
               {
                  String data = p.getSignature() + "#" + p.getOriginalJson();
                  // Unlike retrievePurchases, owned_purchase is always false for freshly completed
                  // purchases.
                  IAPShop.onPurchaseSuccess(native_instance, p.getSku(), data, p.getPurchaseToken(), false);
                  // ongoing is cleared only when the purchase matches the product being bought.
                  if ( p.getSku().equals(ongoing) )
                     ongoing = "";
               }
            }
         });
      }
      else if( response == BillingClient.BillingResponse.USER_CANCELED ) // Request canceled by user
      {
         // Reports the cancelled product with canceled=true, then clears ongoing.
         activity.runOnGLThread(new Runnable() { @Override public void run() { IAPShop.onPurchaseFailed(native_instance, ongoing, true); ongoing = ""; } });
      }
      else
      {  // Error or failure.
         activity.runOnGLThread(new Runnable() { @Override public void run() { IAPShop.onPurchaseFailed(native_instance, ongoing, false); ongoing = ""; } });
      }
   }

   /**
    * Implemented in native code; object_ptr is always the native_instance of the shop making the
    * call.
    */
   private native static void onItemsRefreshed( long object_ptr, Object[] details );
   private native static void onPurchaseSuccess( long object_ptr, String productid, String receiptData, String signedData, boolean owned_purchase );
   private native static void onPurchaseFailed( long object_ptr, String productid, boolean canceled );
   private native static void onPurchaseExpired( long object_ptr, String productid );
   private native static boolean isConsumable( long object_ptr, String productid );
}
