package com.ixrorio.hsp.payment.core;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.command.PurchaseCommand;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.RestoreTransactionManager;
import com.ixrorio.hsp.payment.core.util.PaymentAndroidManifestValidator;
import com.ixrorio.hsp.payment.tstore.TStorePurchase;
import com.ixrorio.hsp.ui.view.payment.handler.CheckIdPwdHandler;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.webclient.HSPWebClientHandlerManager;
import com.ixrorio.hsp.webclient.hsp.CloseAllViewHandler;

/**
 * HSPPayment core service.
 * <p>
 * PaymentService checks if the AndroidManifest.xml is configured right and
 * builds {@link com.ixrorio.hsp.payment.core.StoreAction} through
 * {@link com.ixrorio.hsp.payment.core.StoreActionFactory}.
 * </p>
 * <p>
 * Purchases are run as {@link PurchaseCommand} on the HSP thread pool.
 * </p>
 */
public class PaymentService {
	
	/** The Constant TAG. */
	private static final String TAG = "PaymentService";
	
	/** The store id. */
	private static String storeId;
	
	/** The is checked xml. */
	private static boolean isCheckedXml;

	/** if PaymentService initailize finish */
	private static boolean isInitialized = false;
			
	/**
	 * Initialize payment service.
	 * <p>
	 * Reads the store ID and payment options from the configuration, checks the
	 * AndroidManifest.xml and restores previous transactions after login.
	 * 
	 * @param context
	 *            Android Application Context.
	 * @throws Exception
	 *             if the AndroidManifest.xml check fails
	 */
	public static void initialize(final Context context) throws Exception {
		Log.d(TAG, "Payment initialize started.");
		// The raw configuration value is kept; only a missing value falls back to
		// GOOGLE_BILLINGCLIENT, while an empty string is kept and later fails the PaymentService
		// constructor.
		storeId = HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE_ID");
		if (storeId == null) {
			Log.w(TAG, "Payment initializing fail because the store ID is empty. Default Store set(GG)");
			storeId = StoreId.GOOGLE_BILLINGCLIENT.getValue();
		}
		CacheManager.setStoreId(storeId);

		// Set Gambling option
		String gamblingMode = HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_GAMBLING");
		if (gamblingMode != null && gamblingMode.equalsIgnoreCase("true")) {
			CacheManager.setGambling(true);
		} else {
			CacheManager.setGambling(false);
		}
		// Set gambling option by preference check
		if (PaymentService.isContainPreferenceGamblingOption() == true) {
			boolean option = PaymentService.getPreferenceGamblingOption();
			Log.w(TAG, "Set gambling option because gambling option exist in preference. option:(" + option + ")");
			CacheManager.setGambling(option);
		}

		// Use confirm popup option
		String useConfirmPopupMode = HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_USE_CONFIRM_POPUP");
		// The confirm popup is on unless the setting is exactly "false" in any case.
		if (useConfirmPopupMode != null && useConfirmPopupMode.equalsIgnoreCase("false")) {
			CacheManager.setUseConfirmPopup(false);
		} else {
			CacheManager.setUseConfirmPopup(true);
		}

		// Register the webview event handlers for closing and cancelling the
		// payment views
		HSPWebClientHandlerManager.setWebClientHandler("nspcsp", "billClose", new CloseAllViewHandler());
		HSPWebClientHandlerManager.setWebClientHandler("nspcsp", "billCancel", new CloseAllViewHandler());
		HSPWebClientHandlerManager.setWebClientHandler("HSPLSP", "ProcessCompletionCheckIDPPwd", new CheckIdPwdHandler());

		// The manifest is checked once per process; after a pass, later initialize calls skip it.
		if (isCheckedXml == false) {
			Log.d(TAG, "PaymentAndroidManifestValidator Check");
			if (PaymentAndroidManifestValidator.check(context, CacheManager.getStoreId()) == false) {
				Log.e(TAG, "Fail to check PaymentAndroidManifestValidator.\nPlease check the AndroidManifest.xml file again.");
				// Throwing here happens before the after-login listener is added, so the service
				// never becomes initialized.
				throw new Exception("Fail to check PaymentAndroidManifestValidator.");
			}
			isCheckedXml = true;
		}
		
		// T-Store and Rakuten get their store action here
		if ( StoreId.T_STORE.getValue().equals(CacheManager.getStoreId()) 
				|| StoreId.RAKUTEN.getValue().equals(storeId)
			)	{
			// Set StoreAction instance
			mStoreAction = StoreActionFactory.getStoreAction(storeId);
			Log.d(TAG, "mStoreaction : " + mStoreAction);
		}
		
		// Initialization finishes only after login: restoring earlier transactions must come
		// before the flag is set, so purchases cannot start while old ones are still pending.
		HSPCore.getInstance().addAfterLoginListener(new HSPCore.HSPAfterLoginListener() {

			@Override
			public void onAfterLogin() {
				
				Log.d(TAG, "Payment restoreTransaction started.");
				RestoreTransactionManager.restoreTransaction(context);				
				Log.d(TAG, "Payment restoreTransaction ended.");
				
				isInitialized = true;
			}

		});
		Log.d(TAG, "Payment initialize ended.");
	}

	/**
	 * Whether contain gamble document from preference
	 * 
	 * @return true or false
	 */
	private static boolean isContainPreferenceGamblingOption() {
		return PreferenceUtil.getPreferences().contains("gamblingOption");
	}

	/**
	 * Get gambling option document from preference
	 * 
	 * @return gambling optionTrue or false
	 */
	private static boolean getPreferenceGamblingOption() {
		String value = PreferenceUtil.getPreferences().getString("gamblingOption", "false");
		if (value.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	/** The store action of the current store. */
	private static StoreAction mStoreAction;

	/**
	 * Purchase item.
	 *
	 * @param activity
	 *            the activity
	 * @param productId
	 *            the product id
	 * @param callback
	 *            the callback
	 * @return true, if successful
	 */
	public boolean purchase(final Activity activity, final String productId, final HSPPayment.PurchaseCB callback) {
		// Zero present number and empty developer information mean a normal purchase.
		return purchase(activity, productId, 0, "", callback);
	}
	
	/**
	 * Purchase item.
	 *
	 * @param activity the activity
	 * @param productId the product id
	 * @param callback the callback
	 * @param presentNo the present No
	 * @return true, if successful
	 */
	public boolean purchase(final Activity activity, final String productId, long presentNo, final HSPPayment.PurchaseCB callback) {
		Log.i(TAG, "Start purchase for present. productId : " + productId);
		return purchase(activity, productId, presentNo, "", callback);
	}	
	
	/**
	 * Purchase item.
	 *
	 * @param activity the activity
	 * @param productId the product id
	 * @param developerInformation the developer information
	 * @param callback the callback
	 * @return true, if successful
	 */
	public boolean purchase(final Activity activity, final String productId, final String developerInformation, final HSPPayment.PurchaseCB callback) {
		return purchase(activity, productId, 0L, developerInformation, callback);
	}	

	/**
	 * Purchase item.
	 *
	 * @param activity the activity
	 * @param productId the product id
	 * @param developerInformation the developer information
	 * @param callback the callback
	 * @param presentNo the present No
	 * @return true, if successful
	 */
	public boolean purchase(final Activity activity, final String productId, long presentNo, final String developerInformation, final HSPPayment.PurchaseCB callback) {
		Log.i(TAG, "Start purchase for present. productId : " + productId);
		
		try {
			// We need to run purchase procedure on non-ui thread
			HSPThreadPoolManager.execute(new PurchaseCommand(activity, productId, presentNo, developerInformation, callback));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Close payment service.
	 *
	 * @return true, if successful
	 */
	public boolean closePaymentService() {
		// Without a store action nothing is reset, yet true is still returned.
		if (mStoreAction != null) {
			isInitialized = false;
			mStoreAction.closePaymentService();
			// Dropping the instance makes the next getInstance build a new service and store
			// action.
			instance = null;
		}
		return true;
	}

	/**
	 * Instantiates a new payment service.
	 */
	private PaymentService() {
		String storeID = CacheManager.getStoreId();
		// A missing or empty cached store ID means initialize has not run.
		if (storeID == null || storeID.length() == 0) {
			throw new RuntimeException("Payment Initializer has not been called. Please check the HSP Core Initializer");
		}
		
		CacheManager.setStoreId(storeID);
		Log.d(TAG, "Store ID set : " + storeID);
		// Set StoreAction instance		
		mStoreAction = StoreActionFactory.getStoreAction(storeID);
	}

	/** The instance. */
	private static PaymentService instance;

	/**
	 * Gets the single instance of PaymentService.
	 *
	 * @return single instance of PaymentService
	 */
	public static synchronized PaymentService getInstance() {
		// Synchronized so that concurrent first calls create only one service and store action.
		if (instance == null) {
			instance = new PaymentService();
		}
		return instance;
	}

	/**
	 * Unregister payment service.
	 */
	public static void unregisterPaymentService() {
		// The initialized flag is cleared too, so purchases fail until the after-login listener
		// runs again.
		instance = null;
		TStorePurchase.releaseInstance();
		
		isInitialized = false;
				
	}

	/**
	 * Gets the store action.
	 *
	 * @return the store action
	 */
	public StoreAction getStoreAction() {
		return mStoreAction;
	}

	/**
	 * Is initialized.
	 *
	 * @return true, if successful
	 */
	public static boolean isInitialized() {
		return isInitialized;
	}
	
}
