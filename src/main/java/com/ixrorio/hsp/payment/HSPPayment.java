package com.ixrorio.hsp.payment;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqPaymentProductInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsPaymentProductInfo;
import com.ixrorio.hsp.xdr.hsp13.response.ItemInfo;
import com.ixrorio.hsp.xdr.hsp13.response.ProductInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entry point of the HSP payment module.
 * <p>
 * Store specific functions are reached through the store action held by
 * {@link com.ixrorio.hsp.payment.core.PaymentService}.
 * </p>
 */
public class HSPPayment {
	
	/** The Constant TAG. */
	private static final String TAG = "HSPPayment";

	/**
	 * It can not instantiate.
	 */
	private HSPPayment() {
		
	}

	/**
	 * Should Implemnt callback in order to receive the purchase result.
	 */
	public interface PurchaseCB {
		
		/**
		 * It receivs the purchase result.
		 *
		 * @param result the result
		 * @param skuDetailObject the sku detail object
		 */
		public void onPurchase(HSPResult result, Object skuDetailObject);
	}
	
	/**
	 * Should Implemnt callback in order to receive the product list.
	 */		
	public interface ProductInfosCB {
		
		/**
		 * It receive the product list.
		 *
		 * @param list the result list, null on failure
		 * @param result the result
		 */
		public void onProductInfos(List<HSPPaymentProductInfo> list, HSPResult result);
	}
	
	/** The Interface RequestVoidedPurchaseCB. */
	public interface RequestVoidedPurchaseCB {
		
		/**
		 * Recieve eesult.
		 *
		 * @param result the result
		 */
		void onReceieveResult(HSPResult result);
	}
	
	/** The Interface RequestAvailableAmountCB. */
	public interface RequestAvailableAmountCB {
		
		/**
		 * Recieve result.
		 *
		 * @param amount the amount
		 * @param result the result
		 */
		void onReceieveResult(long amount, HSPResult result);
	}

	/** The Interface HSPRedeemCB. */
	public interface HSPRedeemCB {

		/**
		 * Receive the redeem result.
		 *
		 * @param result the result
		 */
		void onRedeem(HSPResult result);
	}

	/**
	 * Purchase a product.
	 *
	 * @param activity the activity
	 * @param productId the product id
	 * @param callback the callback
	 * @return true, if the purchase was started
	 */
	public static boolean purchase(Activity activity, String productId, PurchaseCB callback) {
		// Purchases only start after the after-login listener has set the initialized flag; before
		// that the call fails at once without touching the service.
		if (PaymentService.isInitialized()) {
			return PaymentService.getInstance().purchase(activity, productId, callback);
		}
		if (callback != null) {
			// The activity is passed where the sku detail object would go, so callers must not
			// assume that argument is a store object on this error path.
			callback.onPurchase(HSPResult.getResult("PAYMENTSERVICE", 524291), activity);
		}
		return false;
	}

	/**
	 * Purchase a product as a present.
	 *
	 * @param activity the activity
	 * @param productId the product id
	 * @param presentNo the present No
	 * @param callback the callback
	 * @return true, if the purchase was started
	 */
	public static boolean purchase(Activity activity, String productId, long presentNo, PurchaseCB callback) {
		if (PaymentService.isInitialized()) {
			return PaymentService.getInstance().purchase(activity, productId, presentNo, callback);
		}
		if (callback != null) {
			callback.onPurchase(HSPResult.getResult("PAYMENTSERVICE", 524291), activity);
		}
		return false;
	}

	/**
	 * Purchase a product with developer information.
	 *
	 * @param activity the activity
	 * @param productId the product id
	 * @param developerInformation the developer information
	 * @param callback the callback
	 * @return true, if the purchase was started
	 */
	public static boolean purchase(Activity activity, String productId, String developerInformation, PurchaseCB callback) {
		if (PaymentService.isInitialized()) {
			return PaymentService.getInstance().purchase(activity, productId, developerInformation, callback);
		}
		if (callback != null) {
			callback.onPurchase(HSPResult.getResult("PAYMENTSERVICE", 524291), activity);
		}
		return false;
	}

	/**
	 * Close payment service.
	 *
	 * @return true if the service was initialized and closed
	 */
	public static boolean closePaymentService() {
		if (PaymentService.isInitialized()) {
			return PaymentService.getInstance().closePaymentService();
		}
		return false;
	}
	
	/**
	 * It set the gambling option.
	 * @param value true or false
	 */
	public static void setGambling(boolean value) {
        // The value is both cached for this run and saved to preferences; the saved value
        // overrides the configuration on the next initialize.
        CacheManager.setGambling(value);
        PreferenceUtil.savePreference("gamblingOption", String.valueOf(value));
    }

	/**
	 * Checks if is gambling.
	 *
	 * @return currunt gambling option. If true, we can request available amount
	 */
	public static boolean isGambling() {
        return CacheManager.isGambling();
    }

	/**
	 * It requests the product information registered for the current store and game.
	 * @param callback the callback
	 */
	public static void requestProductInfos(final HSPPayment.ProductInfosCB callback) {
		HSPUiResHandler cb = new HSPUiResHandler() {
			public void onReceive(Object uiParameters, HSPResult result, byte[] body) {
				// Three outcomes reach the callback: a list on full success, null with a MASHUP
				// result built from the header status when the server rejects, and null with the
				// transport result when the request itself fails.
				if (result.isSuccess()) {
					AnsPaymentProductInfo product = new AnsPaymentProductInfo();
					MashupMessageUtil.load(product, body);
					// A transport success can still carry a non-zero header status, which is
					// reported as an error rather than as an empty list.
					if (product.header.status == 0) {
						// create sdk productinfo list.
						List<HSPPaymentProductInfo> sdkList = new ArrayList<HSPPaymentProductInfo>();
						ProductInfo productInfo;
						// An empty product list from the server yields an empty, non-null list
						// with the success result.
						for (int i = 0; i < product.productInfoResult.productInfoList.size(); i++) {
							productInfo = (ProductInfo) product.productInfoResult.productInfoList.get(i);
							HSPPaymentProductInfo hspProductInfo = new HSPPaymentProductInfo();
							hspProductInfo.mProductID = productInfo.productId;
							hspProductInfo.mProductName = productInfo.productName;
							hspProductInfo.mProductDescription = productInfo.productDescription;
							hspProductInfo.mProductInformation = productInfo.productInformation;
							hspProductInfo.mCurrency = productInfo.currency;
							hspProductInfo.mPrice = productInfo.price;
							// validStartDate and validEndDate are taken as epoch milliseconds by
							// the Date constructor.
							hspProductInfo.mValidStartDate = new Date(productInfo.validStartDate);
							hspProductInfo.mValidEndDate = new Date(productInfo.validEndDate);
							// item info list(array)
							hspProductInfo.mItemInfos = new ArrayList<HSPPaymentItemInfo>();
							HSPPaymentItemInfo hspItemInfo;
							ItemInfo itemInfo;
							for (int k = 0; k < productInfo.itemInfoList.size(); k++) {
								itemInfo = (ItemInfo) productInfo.itemInfoList.get(k);
								hspItemInfo = new HSPPaymentItemInfo();
								hspItemInfo.mItemID = itemInfo.itemId;
								hspItemInfo.mItemName = itemInfo.itemName;
								// Any item type other than "COIN", including null, maps to the
								// ITEM provide type.
								if ("COIN".equalsIgnoreCase(itemInfo.itemType)) {
									hspItemInfo.mItemProvideType = HSPPaymentItemInfo.HSPItemProvideType.HSP_ITEMPROVIDETYPE_COIN;
								} else {
									hspItemInfo.mItemProvideType = HSPPaymentItemInfo.HSPItemProvideType.HSP_ITEMPROVIDETYPE_ITEM;
								}
								// Only "Single" in any case maps to ONCE; every other value,
								// including null, becomes FOREVER.
								if ("Single".equalsIgnoreCase(itemInfo.itemEverlastingType)) {
									hspItemInfo.mItemUseType = HSPPaymentItemInfo.HSPItemUseType.HSP_ITEMUSETYPE_ONCE;
								} else {
									hspItemInfo.mItemUseType = HSPPaymentItemInfo.HSPItemUseType.HSP_ITEMUSETYPE_FOREVER;
								}
								hspItemInfo.mItemDescription = itemInfo.itemDescription;
								hspItemInfo.mItemInformation = itemInfo.itemInformation;
								hspItemInfo.mItemQuantity = itemInfo.itemQuantity;
								hspProductInfo.mItemInfos.add(hspItemInfo);
							}
							sdkList.add(hspProductInfo);
						}
						if (callback != null) {
							callback.onProductInfos(sdkList, result);
						}
					} else {
						if (callback != null) {
							callback.onProductInfos(null, HSPResult.getResult("MASHUP",product.header.status));
						}
					}
				} else {
					if (callback != null) {
						callback.onProductInfos(null, result);
					}
				}
			}
		};
		
		ReqPaymentProductInfo request = new ReqPaymentProductInfo();
		MashupMessageUtil.makeHeader(request.header);
		// The store ID comes from the cache filled by PaymentService.initialize, so calling before
		// it sends a null store ID.
		request.storeId = CacheManager.getStoreId();
		request.gameNo = HSPCore.getInstance().getGameNo();
		request.language = LocaleUtil.getLanguage();
		
		MashupMessageUtil.request(request, cb);
	}	
	
	/**
	 * It requests the sku details from Google Play Billing.
	 * <br>
	 * Only supported when the configured store is GOOGLE_BILLINGCLIENT; otherwise the callback gets null.
	 * @param sku sku list of in app items
	 * @param cb the callback
	 */
	public static void requestGoogleIabProductInfos(final List<String> sku, final GooglePlayPurchase.GoogleProductInfoCB cb) {
		// The store check reads the configuration directly, while the log below prints the cached
		// ID, which initialize may have replaced with the default when the setting is absent.
		if(StoreId.GOOGLE_BILLINGCLIENT.getValue().equals(HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE_ID"))) {
			try {
				// The Billing Client class is looked up by name so this module has no compile-time
				// dependency on it; a missing class, wrong store action type or missing method all
				// fall into the catch and give the callback null.
				final Class<?> clazz = Class.forName("com.ixrorio.hsp.payment.googlebl3.GoogleBL3Purchase");
				final Object storeAction = clazz.cast(PaymentService.getInstance().getStoreAction());
				Method getSkuDetailsAsync  = clazz.getDeclaredMethod("GetSkuDetailsAsync", List.class, GooglePlayPurchase.GoogleProductInfoCB.class);
				// Exceptions thrown inside the invoked method arrive wrapped in
				// InvocationTargetException and are handled by the same catch.
				getSkuDetailsAsync.invoke(storeAction, sku, cb);			
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Unexpected exception : " + e.getMessage());
				if ( cb != null ) {
					cb.onProductInfos(null);
				}				
			}
		} else {
			Log.w(TAG, "Unsupported service store ID : " + CacheManager.getStoreId());
			if ( cb != null ) {
				cb.onProductInfos(null);
			}				
		}
	}	
	
	/**
	 * Always fails with result 4106 and a null list, whatever the configured store.
	 */
	public static void requestGoogleItemListOfNotConsumed(final GooglePlayPurchase.GoogleItemListOfNotConsumedCB cb) {
		String message = "Unsupported service store ID : " + CacheManager.getStoreId();
		Log.w(TAG, message);
		if ( cb != null ) {
			cb.onResult(HSPResult.getResult("Payment", 4106, message), null);
		}				
	}
	
	/**
	 * Same reflective path as requestGoogleIabProductInfos; every failure, and any store other
	 * than GOOGLE_BILLINGCLIENT, reports null purchase infos.
	 */
	public static void requestGoogleSubscriptInfos(final GooglePlayPurchase.GooglePurchaseCB cb) {
		if(StoreId.GOOGLE_BILLINGCLIENT.getValue().equals(HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE_ID"))) {			
			try {
				final Class<?> clazz = Class.forName("com.ixrorio.hsp.payment.googlebl3.GoogleBL3Purchase");
				final Object storeAction = clazz.cast(PaymentService.getInstance().getStoreAction());
				Method getSkuDetails  = clazz.getDeclaredMethod("GetSubscriptPurchases", GooglePlayPurchase.GooglePurchaseCB.class);
				getSkuDetails.invoke(storeAction, cb);			
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Unexpected exception : " + e.getMessage());
				if ( cb != null ) {
					cb.onPurchaseInfos(null);
				}				
			}
		} else {
			Log.w(TAG, "Unsupported service store ID : " + CacheManager.getStoreId());
			if ( cb != null ) {
				cb.onPurchaseInfos(null);
			}				
		}
	}
	
	/**
	 * It returns the purchase receipt from the Google Play Billing store action.
	 * <br>
	 * Returns an empty string when the store is not supported or the call fails.
	 */
	public static String getPurchaseInfo()
	{
		String strItemInfo = "";
		if(StoreId.GOOGLE_BILLINGCLIENT.getValue().equals(HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE_ID"))) {			
			try {
				final Class<?> clazz = Class.forName("com.ixrorio.hsp.payment.googlebl3.GoogleBL3Purchase");
				final Object storeAction = clazz.cast(PaymentService.getInstance().getStoreAction());
				Method getReceipt = clazz.getDeclaredMethod("GetReceipt");
				// A null return from GetReceipt is passed through, so callers can get null as well
				// as the empty string.
				strItemInfo = (String)getReceipt.invoke(storeAction);			
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Unexpected exception : " + e.getMessage());
			}
		} 
		else {
			Log.w(TAG, "Unsupported service store ID : " + CacheManager.getStoreId());
		}
		return strItemInfo;
	}	
	
	/**
	 * Does nothing; logs a warning when the configured store is not CHU_KONG.
	 */
	public static void initialize(Activity activity) {
		// For CHU_KONG this method does nothing; every other store only logs a warning.
		if(StoreId.CHU_KONG.getValue().equals(HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE_ID"))) {
		// kogecom payment can't be initialized.		
		} else {
			Log.w(TAG, "Unsupported service store ID : " + CacheManager.getStoreId());
		}
	}	
	
	/**
	 * Does nothing; logs a warning when the configured store is not CHU_KONG.
	 */	
	public static void uninitialize() {
		if(StoreId.CHU_KONG.getValue().equals(HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE_ID"))) {
		// kogecom payment can't be initialized.		
		} else {
			Log.w(TAG, "Unsupported service store ID : " + CacheManager.getStoreId());
		}
	}	
	
	
	/**
	 * Redeem a code.
	 * When the configured store is not CHU_KONG, the callback receives an error on the UI thread.
	 * @param callback  the callback
	 */
	public static void redeem(String code, HSPRedeemCB callback) {
		// For CHU_KONG the callback is never invoked, so a caller waiting on it gets no answer.
		if(StoreId.CHU_KONG.getValue().equals(HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE_ID"))) {
		// kogecom payment can't be initialized.		
		} else if (callback != null) {
			// The error is posted to the UI thread, so the callback runs after this method
			// returns.
			UiThreadUtil.runOnUiThread(new Runnable() {
				
				public void run() {
					String message = "Unsupported service store ID : " + CacheManager.getStoreId();
					Log.w(TAG, message);
					callback.onRedeem(HSPResult.getResult("PAYMENTSERVICE", 4106, message));
				}
			});			
		}
	}
	
	/**
	 * Not supported; always returns false.
	 * @return the boolean
	 */
	public static boolean isReceivedRedeemBroadcast() {
		Log.w(TAG, "Unsupported service store ID : " + CacheManager.getStoreId());
		return false;
	}		
	
	/**
	 * Not supported; the callback receives an error and false is returned.
	 * @param activity  the activity
	 * @param skuList  requested skus
	 * @param callback  the callback
	 */
	public static boolean redeem(Activity activity, 
			 List<String> skuList, 
			 HSPRedeemCB 	callback) 
	{
		Log.d("HSPPayment", "redeem return false.");
		
		if (callback != null) {
			// The callback runs synchronously on the calling thread, before false is returned.
			callback.onRedeem(HSPResult.getResult("PAYMENTSERVICE", 4106, "redeem return false."));
		}
		
		return false;
	}

    /**
     * Requests the available payment amount for the product.
     * Only allowed for gambling games; otherwise the callback receives -1 and an error.
     *
     * @param productId the product id
     * @param callback callback
     */
    public static void requestAvailableAmount(String productId, final RequestAvailableAmountCB callback) {
        // The callback is not null-checked here; a null callback throws on this path.
        if (!CacheManager.isGambling()) {
            callback.onReceieveResult(-1, HSPResult.getResult("PAYMENTSERVICE", 4106,
                    "This is not gambling game."));
            return;
        }

        // The member number is read now, so it reflects the current login state.
        ServerRequestManager.requestAvailableAmount(HSPCore.getInstance().getGameNo(),
                HSPLoginService.getMemberNo(), 
                productId, 
                callback);
	}
}
