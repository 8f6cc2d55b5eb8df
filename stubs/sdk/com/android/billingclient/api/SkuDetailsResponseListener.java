// Stand-in for Play Billing 1.x's SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
   void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
