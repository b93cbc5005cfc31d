/*
 * Connects the payment core to the Google Play Billing Library through a single BillingClient,
 * covering buying, restoring, consuming and product or subscription lookups. purchase() shows
 * progress and runs a prepare command on the thread pool. PurchaseFlow then looks up the SKU for
 * the current payment header and launches the billing flow, carrying the member number and the
 * base64 txId as account identifiers. Results come back through the one PurchasesUpdatedListener,
 * which reports failure or cancellation, or hands the purchase to GoogleBL3AddItemCommand. After
 * each billing setup, owned purchases are queried and replayed to the server's addItem on a worker
 * thread. Most flows read PaymentStateManager's current payment header.
 */
package com.ixrorio.hsp.payment.googlebl3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientApiType;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.constant.PaymentConstant;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googlebl3.command.GoogleBL3AddItemCommand;
import com.ixrorio.hsp.payment.googlebl3.command.GoogleBL3PrepareCommand;
import com.ixrorio.hsp.payment.googlebl3.command.GoogleBL3PromotionCommand;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * StoreAction for Google Play billing; one shared instance is kept in the static field, which the
 * constructor itself assigns, so the first object built from anywhere becomes the one getInstance
 * returns.
 */
public class GoogleBL3Purchase extends StoreAction {
	   
	private static final String TAG = "GoogleBL3Purchase";	

	/**
	 * Sent to the server as "inAppBillingVersion" inside the store-info JSON built by
	 * GetAdditionalStoreInfoByPurchaseData.
	 */
	private static final String IAPVersion = "3.0.3";


	/**
	 * Assigned by the constructor while isIapInitialized is false, and by getInstance when still
	 * null.
	 */
	private static GoogleBL3Purchase instance = null;
	
	/**
	 * Read by the constructor and by purchase(); while it is false, both of them go through
	 * initializeBillingClient again.
	 */
	private boolean isIapInitialized = false;

	/**
	 * Built once by initializeBillingClient and reused afterwards; its listener is the one from
	 * getPurchaseUpdatedListener, so every result of launchBillingFlow arrives there.
	 */
	private BillingClient billingClient;

	/**
	 * Receipt JSON from the latest MakeReceiptString call; restore runs overwrite it from a pool
	 * thread, so GetReceipt returns whichever receipt was built last.
	 */
	private String lastReceipt;

	/**
	 * Besides building the billing client, construction registers the purchase view route that the
	 * rest of this class closes through GoogleBL3IAPView.closePurchaseView on every finishing
	 * path.
	 */
	public GoogleBL3Purchase() {
		Log.d(TAG, "GoogleBL3Purchase(): " + this);
		Log.d(TAG, "isIapInitialized:" + isIapInitialized);
		if (!isIapInitialized) {
			// NOTE: This must be called once when the plugin is initialized. 
			instance = this;
			initializeBillingClient();
			// Maps the route name to the GoogleBL3IAPView class, with query options that set
			// _topbarShow and _gnbShow to false.
			HSPUiFactory.registerUiUri("payment.googlebl3.purchase", "com.ixrorio.hsp.payment.googlebl3.GoogleBL3IAPView", "_topbarShow=false&_gnbShow=false");
		}
	}
	
	/**
	 * Always returns true straight away; the real work runs on the UI thread and then on the pool.
	 * Here, only a failure to submit the prepare command is reported, as a CL200 LIBRARY_EXCEPTION
	 * callback carrying the caught exception.
	 */
	@Override 
	public boolean purchase(final Activity activity) {
		Log.d(TAG, "purchase.");
		/* 
		 * 구글 결제 모듈이 초기화되지 않은 경우 재시도
		 */
		if(!isIapInitialized) {
			// If the client already exists but is not ready, this only starts the connection
			// again; the restore pass then runs once more when setup finishes.
			initializeBillingClient();
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PaymentHeader currentPaymentHeader = PaymentStateManager.getCurrentPaymentHeader();
				PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));
				
				try {
					// Submitted only after the progress dialog is shown; the command gets the
					// activity and an empty string.
					HSPThreadPoolManager.execute(new GoogleBL3PrepareCommand(activity, ""));
				} catch (Exception e) {
					ClientStatusData clientData = new ClientStatusData(currentPaymentHeader);
					clientData.setDetailMessage("Fail to start PrepareCommand");
					PaymentUtil.runPurchaseCallback(
							clientData, currentPaymentHeader.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
							528387,
							clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
				}
			}
		});
		return true;
	}

	/**
	 * Builds the listener given to the BillingClient builder; every purchase result, whatever its
	 * response code, is turned into a purchase callback or an add-item command here.
	 */
	private PurchasesUpdatedListener getPurchaseUpdatedListener() {
		return new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(
					BillingResult billingResult,
					List<Purchase> purchases) {
				int responseCode = billingResult.getResponseCode();
				Log.d(TAG, "PurchasesUpdatedListener responseCode :" + responseCode + ", message :" +  billingResult.getDebugMessage());
				PaymentHeader currentPaymentHeader = PaymentStateManager.getCurrentPaymentHeader();
				Purchase purchaseData =  null;
				// Only the first purchase in the list is used. The header is rebuilt from it, so
				// the txId comes from the purchase's own payload rather than from the session
				// alone.
				if(purchases != null && !purchases.isEmpty()) {
					purchaseData = purchases.get(0);
					currentPaymentHeader = MakePaymentHeaderFromPurchaseInfo(currentPaymentHeader, purchaseData);
				} 
				ClientStatusData clientData = new ClientStatusData(currentPaymentHeader);	
				// Java matches case labels regardless of where default is placed, so USER_CANCELED
				// below is still reached; default takes every other response code.
				switch(responseCode) {
				case BillingResponseCode.OK:
					if(purchases == null) {
						// An OK result with no list is handled by rerunning the owned-purchase
						// restore instead of reporting a result to the caller.
						RestoreTransacton();
						break;
					}
					if (purchases != null && !purchases.isEmpty()) {} else {
						Log.e(TAG, "PurchasesUpdatedListener billingResult is OK and not redeem item. but purchase data is null or empty");
					}
					String productId = purchaseData.getSku();
					// Pending purchases, allowed by enablePendingPurchases, arrive here with a
					// state other than PURCHASED. They are reported as a CL400 RESPONSE_FAIL,
					// marked FAIL, and the view is closed without any add-item step.
					if (purchaseData.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
						clientData.setDetailMessage("productId[" + productId + "] is not Purchased, purchase state : " + purchaseData.getPurchaseState());
						PaymentUtil.runPurchaseCallback(
								clientData, currentPaymentHeader.getProductId(), ClientStatus.CL400_PREPAY_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
								528389,
								clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
						PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.FAIL);
						GoogleBL3IAPView.closePurchaseView();
						return; // purchase is failed.
					}
					Log.d(TAG, "onPurchasesUpdated  responseCode : " + billingResult.getResponseCode() + ", list :" + purchases.get(0).getOriginalJson());
					Log.d(TAG, "execute AddItemCommand");
					// Hands the first purchase to the add-item command on the thread pool; the
					// purchase callback comes later from that path, not from this listener.
					HSPThreadPoolManager.execute(new GoogleBL3AddItemCommand( purchases.get(0)) );
					break;
				default:
					// Detail message keeps the raw response code and debug message for the
					// server-side log.
					clientData.setDetailMessage("purchase [failed] - IabResult code=" + responseCode + ", message=" + billingResult.getDebugMessage() );
					PaymentUtil.runPurchaseCallback(
							clientData, currentPaymentHeader.getProductId(), ClientStatus.CL400_PREPAY_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
							528389,
							clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
					PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.FAIL);
					GoogleBL3IAPView.closePurchaseView();
					break;
				case BillingResponseCode.USER_CANCELED:
					clientData.setDetailMessage("purchase [canceled]");
					Log.d(TAG, "user canceled purchase : product ID " + currentPaymentHeader.getProductId() );
					// Cancellation uses USER_CANCELED and a cancel message resource, and sets the
					// state to CANCEL rather than FAIL.
					PaymentUtil.runPurchaseCallback(
							clientData, currentPaymentHeader.getProductId(), ClientStatus.CL400_PREPAY_PURCHASE, ClientStatusCode.USER_CANCELED,
							524296,
							clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"), null);
					PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.CANCEL);
					GoogleBL3IAPView.closePurchaseView();
					break;					
				}
			}
		};
	}
	
	/**
	 * Creates the client only once, then starts a connection whenever it is not ready. Because
	 * startConnection is asynchronous, the client may still be unready when this method returns.
	 */
	private void initializeBillingClient() {
		Log.d(TAG, "initializeBillingClient.");
		
		Context context = ResourceUtil.getContext();	
		if(billingClient == null) {
			PurchasesUpdatedListener purchasesUpdatedListener = getPurchaseUpdatedListener();
			// The Billing Library requires enablePendingPurchases before build; the listener set
			// here is fixed for the life of this client.
			billingClient = BillingClient.newBuilder(context)
	        .setListener(purchasesUpdatedListener)
	        .enablePendingPurchases()
	        .build();
		}
		
		if(!billingClient.isReady()) {
			billingClient.startConnection(new BillingClientStateListener() {
				// Google Play 결제 모듈 셋업 이후 결과 코드를 받은 다음 처리
				@Override
		        public void onBillingSetupFinished(BillingResult billingResult) {
		            Log.d(TAG, "onBillingSetupFinished, result code : " + billingResult.getResponseCode() + ", message : " + billingResult.getDebugMessage());
		            RestoreTransacton();
		        }
				
				// Google Play 결제 서비스에 연결이 끊어졌을 경우
		        @Override
		        public void onBillingServiceDisconnected() {
		            Log.d(TAG, "onBillingServiceDisconnected ");
		        }
			});
		}
	}
	
	/**
	 * Triggers a reconnect when needed but returns at once, so the client it hands back may not be
	 * ready yet.
	 */
	public BillingClient getPlugin() {
		if(billingClient == null || !billingClient.isReady() ) {
			Log.d(TAG, "getPlugin, billingClient is null or not ready, retry initialize plugin");
			initializeBillingClient();
		}
		return billingClient;
	}

	/**
	 * Posts to the main looper, then queries the SKU of the current payment header's product with
	 * the type from getProductType. The query result either launches the billing flow or fails as
	 * CL200 and closes the view.
	 */
	public void PurchaseFlow(final String gameItemCode) {
		Log.d(TAG, "PurchaseFlow.");
		Log.d(TAG, "PurchaseFlow currentThread: " + Thread.currentThread().getName());
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(
				new Runnable() {
					@Override
					public void run() {
						final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
						final String productId = paymentHeader.getProductId();
					    
						// "normal" maps to INAPP and every other product type maps to SUBS; see
						// getProductType.
						final String productType = getProductType(paymentHeader);
						List<String> productIdList = new ArrayList<String>();
						productIdList.add(productId);
					    
						SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
						params.setType(productType);
						params.setSkusList(productIdList);

				    	Log.d(TAG, "querySkuDetailsAsync request : " + "productTye : " + productType + 
				    			", productIds : " + productId);
				    	billingClient.querySkuDetailsAsync(params.build(),
								new SkuDetailsResponseListener() {
				        	@Override
				            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {	
				        		int responseCode = billingResult.getResponseCode();
				        		switch(responseCode) {
				        		case BillingResponseCode.OK:
				        			// Only the first SkuDetails is used. An OK response with no
				        			// details still counts as a failure, because the product could
				        			// not be found for the requested type.
				        			if(skuDetailsList != null && skuDetailsList.size() > 0) {
				        				SkuDetails skuDetails = skuDetailsList.get(0);
				        				Log.d(TAG, "queryProductsAsync product: " + skuDetails.getOriginalJson());
				        				launchPurchaseFlow(gameItemCode, skuDetails);
				        			} else {
				        				ClientStatusData clientData = new ClientStatusData(paymentHeader);
				        				clientData.setDetailMessage("Fail to obtain the item information(" + productId + ")");
				        				PaymentUtil.runPurchaseCallback(
				        						clientData, paymentHeader.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
				        						528387,
				        						clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
				        				GoogleBL3IAPView.closePurchaseView();
				        			}
				        			break;
				        		// Every non-OK query code is reported with the same CL200
				        		// LIBRARY_EXCEPTION status as the empty case, differing only in
				        		// the detail message.
				        		default:
				        			String errMsg = "querySkuDetailsAsync error responseCode : " + responseCode + ", message" + billingResult.getDebugMessage(); 
				        			ClientStatusData clientData = new ClientStatusData(paymentHeader);
				        			clientData.setDetailMessage(errMsg);
									PaymentUtil.runPurchaseCallback(
											clientData, paymentHeader.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
											528387,clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
									GoogleBL3IAPView.closePurchaseView();
				        		}
				            }
				        });
					}
				});
	}
	
	/**
	 * Lazily creates the shared instance; synchronized, so two callers cannot both construct one
	 * at the same time.
	 */
	@Override
	public synchronized StoreAction getInstance() {
		Log.d(TAG, "GoogleBL3Purchase.getInstance(), doesInstanceExist" + (instance != null ? "true" : "false"));
		if (instance == null) {
			instance = new GoogleBL3Purchase();
		}
		return instance;
	}
	
	@Override
	public boolean closePaymentService() {
		if(billingClient.isReady()) {
			Log.d(TAG, "closePaymentService, billing client is ready, call endConnection");
			billingClient.endConnection();
		}
		Log.d(TAG, "google billing client terminated");		
		return true;
	}

	/**
	 * Runs on the main looper and uses the synchronous queryPurchases for INAPP, then SUBS. Each
	 * type with a non-empty OK list is put into a map keyed by type, and the map goes to
	 * restoreUnconsumedItem only if something was found.
	 */
	public void RestoreTransacton() {
		Log.d(TAG, "RestoreTransacton() - Google billing client");
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				String[] productTypes = new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS};
				Map<String,List<Purchase>> purchaseDataMap = new HashMap<String, List<Purchase>>();
				for(String productType : productTypes) {
					Log.d(TAG, "RestoreTransacton() - queryPurchases by productTpye : " + productType);
					Purchase.PurchasesResult queryResult = billingClient.queryPurchases(productType);
				    int responseCode = queryResult.getResponseCode();
				    switch(responseCode) {
					case BillingResponseCode.OK:
						List<Purchase> list = queryResult.getPurchasesList();
						// For example, two owned INAPP purchases and an empty SUBS list give a map
						// of size 1 holding just the INAPP entry, and restore still runs.
						if(!list.isEmpty() && list.size() > 0) {
							Log.d(TAG, "RestoreTransacton() - productTpye : " + productType + " : list size : " + list.size());
							purchaseDataMap.put(productType, list);							
							break;
						} else {
							Log.d(TAG, "RestoreTransacton() - productType : " + productType + ": no error, no owned list");
						}
						break;
					default:
						// A failed query for one type is only logged, so the other type can still
						// be restored.
						Log.e(TAG, "RestoreTransacton, queryPurchases failed, responseCode : " + responseCode);
						break;
					}
				}
				if(purchaseDataMap.size() > 0) {
					Log.d(TAG, "RestoreTransacton, queryPurchases total size is : " + purchaseDataMap.size() );
					restoreUnconsumedItem(purchaseDataMap);
				}
			}
		});
	}
	
	/**
	 * With an existing header, it is updated in place: time, member number, txId and product id
	 * are overwritten, and the same object is returned. With null, a fresh header is filled with
	 * restore defaults. Either way the txId is 0 for purchases with an empty order id.
	 */
	public PaymentHeader MakePaymentHeaderFromPurchaseInfo(PaymentHeader paymentHeader, Purchase purchaseData) {
		String productId = purchaseData.getSku();			
		long txid = getTxidByDeveloperPayload(purchaseData);
		long memberNo = HSPCore.getInstance().getMemberNo();
		if(paymentHeader != null) {
			paymentHeader.setCurrentTime(System.currentTimeMillis());
			paymentHeader.setMemberNo(memberNo);
			paymentHeader.setTxId(txid);
			paymentHeader.setProductId(productId);		
		}else {
			// New headers start at SUCCESS with status CL400_PREPAY_PURCHASE and apiType PURCHASE;
			// receiver member number and client tx number are both 0.
			paymentHeader = new PaymentHeader();
			
			paymentHeader.setCode(ClientStatusCode.SUCCESS.getValue());
			paymentHeader.setCurrentTime(System.currentTimeMillis());
			paymentHeader.setEventNo(PaymentConstant.BI_EVENT_NO);			
			paymentHeader.setGameNo(HSPCore.getInstance().getGameNo());
			paymentHeader.setMemberNo(memberNo);
			paymentHeader.setReceiverMemberNo(0L);
			paymentHeader.setProductId(productId);			
			paymentHeader.setRequestTime(System.currentTimeMillis());
			// Requester is the device id prefixed with "v2:".
			paymentHeader.setRequester("v2:" + HSPUtil.getUniqueDeviceID());
			paymentHeader.setStatus(ClientStatus.CL400_PREPAY_PURCHASE.getValue());
			paymentHeader.setStoreId(CacheManager.getStoreId());
			paymentHeader.setTxId(txid);			
			paymentHeader.setClientTxNo(0L);
			paymentHeader.setApiType(ClientApiType.PURCHASE);		
		}
		Log.d(TAG, "paymentHeader : " + paymentHeader.toString());
		return paymentHeader;
	}
	
	/**
	 * Runs on the thread pool because checkTx and requestAddItem return their results
	 * synchronously from server calls. For each PURCHASED item it logs the start, requests
	 * addItem, and for in-app items consumes on success and removes the local retry target.
	 */
	private void restoreUnconsumedItem(final Map<String, List<Purchase>> purchaseDataMap ) {
		HSPThreadPoolManager.execute(new Runnable() {						
			@Override
			public void run() {
				Iterator<Map.Entry<String, List<Purchase>>> iter = purchaseDataMap.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<String, List<Purchase>> entry = iter.next();
					String productType = entry.getKey();
					List<Purchase> purchaseList = entry.getValue();
					
					for(Purchase purchaseData : purchaseList) {
						Log.d(TAG, "restoreTransaction queryPurchasesAsync() - productType : " + productType + ", purchaseData: " + purchaseData.toString() +"\n==============================\n");							
						// Pending or otherwise not-PURCHASED items are skipped, so they stay owned
						// and come back on a later restore.
						if ( purchaseData.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
							Log.d(TAG, "product[" + purchaseData.getSku() + "] is not PURCHASED, " +
									"current status is : " + purchaseData.getPurchaseState());
							// no need to restore product
							continue;
						}
						String receiptStr = MakeReceiptString(purchaseData);
						String storeInfo = GetAdditionalStoreInfoByPurchaseData(purchaseData);
						PaymentHeader paymentHeader = MakePaymentHeaderFromPurchaseInfo(null, purchaseData);
						// An empty order id marks a redeem purchase: apiType becomes REDEEM and
						// the promotion command runs, and then the item still goes through the
						// addItem request below.
						if(purchaseData.getOrderId().isEmpty()) {
							paymentHeader.setApiType(ClientApiType.REDEEM);
							RestorePromotionItem(paymentHeader, purchaseData);
						}
						
						Log.d(TAG, "restoreUnconsumedItem currentPaymentHeader:\n" + paymentHeader);
						
						// Only subscriptions the server already reports as processed are skipped;
						// in-app items go to addItem again even when checkTx reports them as
						// processed.
						boolean isAleadyPurchase = isAlreadyPurchaseItem(paymentHeader);
						
						if (isAleadyPurchase && productType.equalsIgnoreCase(BillingClient.SkuType.SUBS)) {
							// 이미 처리된 구독 아이템은 복원하지 않음
							continue;
						}
						// Two status objects are logged. The first marks "restore [start]" with
						// the receipt only; the second also carries the store info and is the one
						// moved through the later stages.
						ClientStatusData clientData = new ClientStatusData(paymentHeader);
						clientData.getHeader().setStatus(ClientStatus.RTRY_RETRY_TARGET.getValue());
						clientData.setReceipt(receiptStr);
						Log.d(TAG, "receip string : " + receiptStr);
		            	clientData.setDetailMessage("restore [start]");
		            	
		                sendLogAsync(clientData);
		        		Log.d(TAG, "restore [start] - message=" + clientData.getDetailMessage());
		        		
		        		ClientStatusData clientDataWithAppNo = new ClientStatusData(paymentHeader);
		            	clientDataWithAppNo.getHeader().setStatus(ClientStatus.RTRY_RETRY_TARGET.getValue());
		            	clientDataWithAppNo.setData(storeInfo);
		            	clientDataWithAppNo.setReceipt(receiptStr);
		            	clientDataWithAppNo.setDetailMessage("restore addItem [start]");
		            	sendLogAsync(clientDataWithAppNo);
		            	// Sends header, store info and receipt; a code of 0 is success. Any other
		            	// code leaves the purchase unconsumed and owned, so the next restore pass
		            	// tries it again.
		            	final HSPPaymentResult hspResult = ServerRequestManager.requestAddItem(paymentHeader, storeInfo, receiptStr);
		            	String paymentStatus = hspResult.getPaymentStatus();
		            	int code = hspResult.getCode();
						Log.d(TAG, "HSPPaymentResult status : " + paymentStatus + ", code : " + code + ", message : " + hspResult.getMessage());
		            	if(code == 0) {
		            		Log.d(TAG, "restore addItem [success] - message=" + clientDataWithAppNo.getDetailMessage());
		            		clientDataWithAppNo.setDetailMessage("restore addItem [success]");
		            		// Local status is updated before the server log, moving this txId to
		            		// CL500_ADD_ITEM.
		            		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), clientDataWithAppNo, ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);
							clientDataWithAppNo.setDetailMessage("restore addItem [success]");
							clientDataWithAppNo.getHeader().setCurrentTime(System.currentTimeMillis());
							clientDataWithAppNo.getHeader().setStatus(ClientStatus.CL500_ADD_ITEM.getValue());
							sendLogAsync(clientDataWithAppNo);
							// Subscriptions stop after addItem; they are neither consumed nor
							// acknowledged on this path.
							if(productType.equalsIgnoreCase(BillingClient.SkuType.SUBS)) {
								// subscription item can't be consumed.
								continue;
							}
							// consume.
							Log.i(TAG, "Called consume.");
		            		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), clientDataWithAppNo, ClientStatus.CL510_REQUEST_CONSUME, ClientStatusCode.SUCCESS);
							clientDataWithAppNo.setDetailMessage("restore consume [start]");
							clientDataWithAppNo.getHeader().setStatus(ClientStatus.CL510_REQUEST_CONSUME.getValue());
							sendLogAsync(clientDataWithAppNo);
							ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
							consumeParams.setPurchaseToken(purchaseData.getPurchaseToken());
							// Consumption is asynchronous. Only on OK are CL511 and CL600 logged
							// and the RTRY_RETRY_TARGET row for this txId deleted; on failure the
							// row stays, and CL519 is logged.
							billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
								@Override
								public void onConsumeResponse(BillingResult responseData, String purchaseToken) {
									int responseCode = responseData.getResponseCode();
									Log.d(TAG, "restore consume result - responseCode : " + responseCode + 
											",message : " + responseData.getDebugMessage() + ", token : " + purchaseToken);
									if(responseCode ==  BillingResponseCode.OK) {
										clientDataWithAppNo.setDetailMessage("restore consume [success]");
										clientDataWithAppNo.getHeader().setCurrentTime(System.currentTimeMillis());
										clientDataWithAppNo.getHeader().setStatus(ClientStatus.CL511_RESPONSE_CONSUME.getValue());
										sendLogAsync(clientDataWithAppNo);
										// set transaction complete.
										clientDataWithAppNo.setDetailMessage("transaction [complete]");
										clientDataWithAppNo.getHeader().setStatus(ClientStatus.CL600_FINISH_PURCHASE.getValue());
										sendLogAsync(clientDataWithAppNo);
										 
										// Removes the local retry record keyed by the header's
										// txId and the retry-target status.
										PaymentDBManager.deleteRetryTarget(ResourceUtil.getContext(), clientDataWithAppNo.getHeader().getTxId(),  ClientStatus.RTRY_RETRY_TARGET.getValue());				
									} else {
										Log.e(TAG, "restore consume [failed] - message=" + hspResult.getMessage());
										clientDataWithAppNo.setDetailMessage("restore consume [failed]");
										clientDataWithAppNo.getHeader().setStatus(ClientStatus.CL519_FAILED_CONSUME.getValue());
										clientDataWithAppNo.setDetailMessage("restore consume [failed] - IabResult=" + hspResult.getMessage());
										sendLogAsync(clientDataWithAppNo);
									}
								}
							});
		            	}
					}
				}
			}
		});
	}
	
	/**
	 * Delegates to a new GoogleBL3PromotionCommand on each call.
	 */
	private void RestorePromotionItem(PaymentHeader paymentHeader, Purchase purchaseData) {
		new GoogleBL3PromotionCommand().RestorePromotionItem(paymentHeader, purchaseData);
	}

	/**
	 * Consumes the token and only logs the outcome; no status is sent and no callback runs.
	 */
	private void forceConsume(String token) {
		ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
		consumeParams.setPurchaseToken(token);
		billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult responseData, String purchaseToken) {
				Log.d(TAG, "restore consume result - responseCode : " + responseData.getResponseCode() + 
						",message : " + responseData.getDebugMessage() + ", token : " + purchaseToken);
			}
		});
	}
	
	
	/**
	 * Finishes a purchase using the current payment header, not the purchase itself, for product
	 * id and type. Subscriptions are acknowledged and in-app items are consumed, and each outcome
	 * is reported as CL600 SUCCESS or CL519 RESPONSE_FAIL.
	 */
	public void Consume(final Purchase purchaseData) {
		Log.d(TAG, "consume : " + purchaseData.toString());
		PaymentHeader currentPaymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData clientData = new ClientStatusData(currentPaymentHeader);
		final String productId = currentPaymentHeader.getProductId();
		
		ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
		consumeParams.setPurchaseToken(purchaseData.getPurchaseToken());
		// Type comes from the header's product type, so a header for a "normal" product takes the
		// consume branch whatever the purchase is.
		if(getProductType(currentPaymentHeader).equalsIgnoreCase(BillingClient.SkuType.SUBS)) {
			// An acknowledged or not-PURCHASED subscription gets no acknowledge call and therefore
			// no purchase callback at all.
			if(purchaseData.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchaseData.isAcknowledged()) {
				AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
    			acknowledgePurchaseParams.setPurchaseToken(purchaseData.getPurchaseToken());
				billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						int responseCode = billingResult.getResponseCode();
						if(responseCode == BillingResponseCode.OK) {
							Log.d(TAG, "acknowledgePurchase success, productId : " + productId);
							PaymentUtil.runPurchaseCallback(clientData, productId, ClientStatus.CL600_FINISH_PURCHASE, ClientStatusCode.SUCCESS, 0, "transaction [complete]", null, null);
						} else {
							String errMsg = "acknowledgePurchase failed. responseCode : " + responseCode + ", message :" + billingResult.getDebugMessage(); 
							Log.e(TAG, errMsg);	
							clientData.setDetailMessage(errMsg);
							sendLogAsync(clientData);
							PaymentUtil.runPurchaseCallback(clientData, productId, ClientStatus.CL519_FAILED_CONSUME, ClientStatusCode.RESPONSE_FAIL, 528389, clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
						}
					}
				});
			} 
			// Closes the view right away, before any acknowledge response arrives.
			GoogleBL3IAPView.closePurchaseView();
			return;
		}
		// Consumption makes an in-app item purchasable again. On OK, CL511 is logged first, and
		// then the CL600 completion callback runs.
		billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				int responseCode = billingResult.getResponseCode();
				if(responseCode == BillingResponseCode.OK) {
					Log.d(TAG, "Consumption Success & Finished. purchaseToken : " + purchaseToken );
					clientData.setDetailMessage("consume [success]");
					clientData.getHeader().setCurrentTime(System.currentTimeMillis());
					clientData.getHeader().setStatus(ClientStatus.CL511_RESPONSE_CONSUME.getValue());
					clientData.getHeader().setCode(ClientStatusCode.SUCCESS.getValue());
					sendLogAsync(clientData);
					PaymentUtil.runPurchaseCallback(clientData, productId, ClientStatus.CL600_FINISH_PURCHASE, ClientStatusCode.SUCCESS, 0, "transaction [complete]", null, null);
					GoogleBL3IAPView.closePurchaseView();
				} else {
					String errMsg = "Consume is failed. responseCode : " + responseCode + ", message :" + billingResult.getDebugMessage(); 
					Log.e(TAG, errMsg);	
					clientData.setDetailMessage(errMsg);
					sendLogAsync(clientData);
					PaymentUtil.runPurchaseCallback(clientData, productId, ClientStatus.CL519_FAILED_CONSUME, ClientStatusCode.RESPONSE_FAIL, 528389, clientData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
					GoogleBL3IAPView.closePurchaseView();
				}
			}
        });
		
	}
	
	/**
	 * If the client is not ready, this starts a reconnect but goes on at once; the launch result
	 * is only logged. Results of a flow that did start arrive in the purchases-updated listener.
	 */
	public void launchPurchaseFlow(String gameItemCode, SkuDetails skuDetails) {
		if (!billingClient.isReady()) {
		    Log.d(TAG, "billingClient is not ready");
		    initializeBillingClient();
		}
		String developerPayload = makeDeveloperPayload();
		// The member number as a decimal string is sent as the account identifier; the base64 txId
		// from makeDeveloperPayload is sent as the profile identifier.
		String obfuscatedAccountId =  "" + HSPCore.getInstance().getMemberNo();
		BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
		flowParams.setSkuDetails(skuDetails).setObfuscatedAccountId(obfuscatedAccountId).setObfuscatedProfileId(developerPayload);
		
		BillingResult billingResult =
				    billingClient.launchBillingFlow(ResourceUtil.getActivity(), flowParams.build());
		Log.d(TAG, "launchBillingFlow result responseCode : " + billingResult.getResponseCode() + 
				", message :" + billingResult.getDebugMessage());
	}
	
	/**
	 * Base64 of the current header's txId in decimal text, with no line wrap. For example, txId
	 * 12345 gives "12345" and then "MTIzNDU=".
	 */
	private String makeDeveloperPayload() {
		// txId
		String txIdStr = Long.toString(PaymentStateManager.getCurrentPaymentHeader().getTxId()).trim();
		// base 64 string
		byte[] strBytes = txIdStr.getBytes();
		byte[] encoded = Base64.encode(strBytes, Base64.NO_WRAP);
		return new String(encoded);
	}
	
	/**
	 * Reverses the encoding above. An empty order id gives 0. An empty developer payload means the
	 * profile identifier is decoded, for example "MTIzNDU=" to "12345" to 12345L. Otherwise the
	 * payload is decoded as base64 JSON and its "orderSeq" value is returned.
	 */
	private Long getTxidByDeveloperPayload(Purchase purchaseData) {
		if(purchaseData.getOrderId().isEmpty()) {
			Log.d(TAG, "order id is empty, this purchase is promotion : ");
			return 0L;
		}
		Log.d(TAG, "get developerpayload : " + purchaseData.getDeveloperPayload());
		Log.d(TAG, "get ObfuscatedAccountId : " + purchaseData.getAccountIdentifiers().getObfuscatedAccountId());
		Log.d(TAG, "get ObfuscatedProfileId : " + purchaseData.getAccountIdentifiers().getObfuscatedProfileId());
		
		if(purchaseData.getDeveloperPayload().isEmpty() || purchaseData.getDeveloperPayload().length() <= 0) {
			Log.d(TAG, "developerPayload field is empty");
			String obfuscatedProfileId = purchaseData.getAccountIdentifiers().getObfuscatedProfileId();
			String txidStr = new String(Base64.decode(obfuscatedProfileId, Base64.NO_WRAP)); 
			// Decoded text that is not a plain decimal number makes Long.valueOf throw
			// NumberFormatException to the caller.
			return Long.valueOf(txidStr);
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> parser = SimpleJsonParser.json2Map(new String(Base64.decode(purchaseData.getDeveloperPayload().getBytes(), Base64.NO_WRAP)));
			return (Long) parser.get("orderSeq"); 
		}

	}
	
	/**
	 * Builds the store-info JSON. A normal purchase gives inAppBillingVersion "3.0.3", appId set
	 * to the package name, and txId such as 12345. A redeem purchase with an empty order id gets
	 * purchaseType "redeem" and no txId.
	 */
	public String GetAdditionalStoreInfoByPurchaseData(Purchase purchaseData) {
		Map<String,Object> additionalInfoMap = new HashMap<String,Object>();
		
		additionalInfoMap.put("inAppBillingVersion", IAPVersion);
		additionalInfoMap.put("appId", purchaseData.getPackageName());
		if(purchaseData.getOrderId().isEmpty()) {
			// add purchase type
			additionalInfoMap.put("purchaseType", "redeem");
		}else {
			additionalInfoMap.put("txId", getTxidByDeveloperPayload(purchaseData));
		}
		return PaymentUtil.makeJSONString(additionalInfoMap);
	}
	
	/**
	 * Asks the server through checkTx. It returns true only when the code is 0 and the status is
	 * "G"; any failed request or other status returns false, so the item is restored.
	 */
	private boolean isAlreadyPurchaseItem(PaymentHeader paymentHeader) {
		HSPPaymentResult checkTxResult = ServerRequestManager.checkTx(paymentHeader);
		String status = checkTxResult.getPaymentStatus();
		int checkTxCode = checkTxResult.getCode();
		String checkTxMessage = checkTxResult.getMessage();
		Log.d(TAG, "checkTxResult status : " + status);
		Log.d(TAG, "checkTxResult code : " + checkTxCode);
		Log.d(TAG, "checkTxResult message : " + checkTxMessage);
		if (checkTxCode == 0 && status != null && status.equals("G")) {
			// 이미 처리된 구매 (구독 아이템일 수 있음).
			Log.i(TAG, "The purchase was already processed. It might be subscrition item.");
			return true;
		} else if(checkTxCode!=0) {
			// check tx 실패.
			Log.i(TAG, "The checkTxCode is not 0 which stands for failed request. So, try to restore this item for safety.");
		} else if(status==null || !status.equals("G")) {
			// 이 어플리케이션에서 호출된 addItem이 아니거나, 복원을 안한 상태.
			Log.d(TAG, "The purchase is not restored or processed by add item process. So, try to restore this item.");
		}
		return false;
	}
	
	/**
	 * Returns INAPP only for exactly "normal" and SUBS for any other value; a null product type
	 * throws NullPointerException from equals.
	 */
	private String getProductType(PaymentHeader paymentHeader) {
		String productType = paymentHeader.getProductType();
		Log.d(TAG, "getProdcutType, product type in paymentHeader : " +productType );
		return (productType.equals("normal")) ? (BillingClient.SkuType.INAPP) : (BillingClient.SkuType.SUBS);
	}

	
		
	/**
	 * Packs the purchase's original JSON as "signedData" and its signature as "signature", and
	 * saves the result in lastReceipt as a side effect.
	 */
	public String MakeReceiptString(Purchase purchaseData) {
		Map<String, Object> receiptInfoMap = new HashMap<String,Object>();
		receiptInfoMap.put("signedData", purchaseData.getOriginalJson());
		receiptInfoMap.put("signature", purchaseData.getSignature());
		lastReceipt = PaymentUtil.makeJSONString(receiptInfoMap);
		return lastReceipt;
	}
	
	public String GetReceipt() {
		// return the last receipt.
		Log.d(TAG, "call getReceipt() : " + lastReceipt);
		return lastReceipt;
	}
	
	// add log 
	public void sendLogAsync(final ClientStatusData clientData) {
		new Thread() {
            public void run() {
            	ServerRequestManager.writeLog(clientData);
            }
        }.start();
	}
	
	/**
	 * Same server log, but it blocks the calling thread until writeLog returns.
	 */
	public void sendLogSync(ClientStatusData clientData) {
		ServerRequestManager.writeLog(clientData);
	}
	
	/**
	 * Fetches INAPP and SUBS details for the given ids and merges them into a single callback.
	 * Null or empty ids give a null callback synchronously on the caller's thread; otherwise the
	 * work is posted to the UI thread.
	 */
	public void GetSkuDetailsAsync(final List<String> productIds, final GooglePlayPurchase.GoogleProductInfoCB googleProductInfoCB) {
		Log.d(TAG, "getSkuDetailsAsync : " + productIds);
		if( productIds == null || productIds.isEmpty()) {
			Log.d(TAG, "parameter is null.");
			googleProductInfoCB.onProductInfos(null);
			return;
		}
		
		UiThreadUtil.runOnUiThread( new Runnable() {

			@Override
			public void run() {
				try {
					if(billingClient==null) {
						Log.d(TAG, "billingClient return value is null!.");
						googleProductInfoCB.onProductInfos(null);
					}
					
					// Raw list shared by the nested callbacks; it receives the wrapped details of
					// both types.
					final List productDetailResultList = new ArrayList();
					
					// INAPP and SUBS are queried one after the other, and the callback fires once
					// with both merged. If either query fails, its list is null and the callback
					// gets null.
					querySkuDetails(BillingClient.SkuType.INAPP, productIds, new getSkuDetailsCB() {
						@Override
						public void onResult(final List<String> inappResults) {
							querySkuDetails(BillingClient.SkuType.SUBS, productIds, new getSkuDetailsCB() {
								@Override
								public void onResult(List<String> subsResults) {
									if (inappResults == null || subsResults == null) {
										googleProductInfoCB.onProductInfos(null);
										return;
									}
									try {
										// For example, two INAPP and one SUBS result give three
										// model entries, the INAPP ones first, each tagged with
										// its type.
										for(String detail : inappResults) {
											productDetailResultList.add(new com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails(BillingClient.SkuType.INAPP, detail));
										}
										for(String detail: subsResults) {
											productDetailResultList.add(new com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails(BillingClient.SkuType.SUBS, detail));
										}
										
										googleProductInfoCB.onProductInfos(productDetailResultList);
										Log.d(TAG, "getSkuDetailsAsync result : " + productDetailResultList.toString());
									} catch (JSONException e) {
										e.printStackTrace();
										Log.d(TAG, "getSkuDetailsAsync failed ," + e.toString());
										googleProductInfoCB.onProductInfos(null);
									}
								}
							});
						}
					});	
				} catch (Exception e) {
					Log.d(TAG, "getSkuDetailsAsync Exception" + e);
					googleProductInfoCB.onProductInfos(null);
				}
			}
		});
	}
	
	/**
	 * Queries one product type and delivers the original JSON strings through the callback, or
	 * null for a non-OK code. The returned list is the same object the listener fills later, so
	 * callers must use the callback.
	 */
	private List<String> querySkuDetails(String productType, List<String> productIds,
            final getSkuDetailsCB callback )  {
		
    	SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    	params.setType(productType);
    	params.setSkusList(productIds);
    	
    	Log.d(TAG, "querySkuDetailsAsync request - by requestGoogleIabProductInfos : " + "productTye : " + productType + ", productIds : " + productIds.toString());
    	final List resultProductDetails = new ArrayList();
    	
    	billingClient.querySkuDetailsAsync(params.build(),
            new SkuDetailsResponseListener() {
        	@Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {	
        		
        		int responseCode = billingResult.getResponseCode(); 
        		if( responseCode == BillingResponseCode.OK) {
        			// An OK response is read without a null check on the list.
        			Iterator<SkuDetails> iterator = list.iterator();
        			while(iterator.hasNext()) {
        				SkuDetails skuDetails = iterator.next();
        				resultProductDetails.add(skuDetails.getOriginalJson());
        			} 
        			callback.onResult(resultProductDetails);
        			Log.d(TAG, "querySkuDetailsAsync response- by requestGoogleIabProductInfos : " + "productTye : " + productType + ", sku details : " + resultProductDetails.toString());
        		}else {
        			Log.d(TAG, "querySkuDetailsAsync - by requestGoogleIabProductInfos failed. errorCode:" + responseCode);
        			callback.onResult(null);
				}
            }
        });
    	
    	return resultProductDetails;
	}
	
	/**
	 * Callback for querySkuDetails; a null result means the query failed for that type.
	 */
	private interface getSkuDetailsCB {
		void onResult(final List<String> results);
	}
	
	/**
	 * Uses the synchronous cached query for SUBS and wraps only purchases that are both
	 * acknowledged and PURCHASED; a non-OK code or a JSON error gives a null callback.
	 */
	public void GetSubscriptPurchases(final GooglePlayPurchase.GooglePurchaseCB googlePurchaseCB) {
		try {
			Log.d(TAG, "GetSubscriptPurchases - by requestGoogleSubscriptInfos");
		    Purchase.PurchasesResult queryResult = 
		    		billingClient.queryPurchases(BillingClient.SkuType.SUBS);
		    int responseCode = queryResult.getResponseCode();
		    switch(responseCode) {
			case BillingResponseCode.OK:
				final List<Purchase> list = queryResult.getPurchasesList();
				final List<com.ixrorio.hsp.payment.googleplay.v3.model.Purchase> purchaseList = 
						new ArrayList<com.ixrorio.hsp.payment.googleplay.v3.model.Purchase>();
				
				// Pending or unacknowledged subscriptions are left out, so an OK result can still
				// be an empty list.
				for(Purchase purchase : list ) {
					if(purchase.isAcknowledged() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						String jsondata = purchase.getOriginalJson();
						String signature = purchase.getSignature();
						purchaseList.add(new com.ixrorio.hsp.payment.googleplay.v3.model.Purchase(BillingClient.SkuType.SUBS, jsondata, signature));
					}
				}
				googlePurchaseCB.onPurchaseInfos(purchaseList);
				break;
			default:
				Log.d(TAG, "GetSubscriptPurchases responseCode : " + responseCode);
				googlePurchaseCB.onPurchaseInfos(null);
				break;
			}
		
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			googlePurchaseCB.onPurchaseInfos(null);
		}
	}
	
	/**
	 * Returns the first owned purchase of the given type whose SKU matches productId ignoring
	 * case. It returns null when none matches or the query fails; a reconnect started here is not
	 * waited for.
	 */
	public Purchase GetIsNotConsumePurchase(String type, String productId) {
		if (!billingClient.isReady()) {
		    initializeBillingClient();
		}
		Purchase purchaseInfo = null;
	    Purchase.PurchasesResult queryResult = billingClient.queryPurchases(type);
	    int responseCode = queryResult.getResponseCode();
	    if(responseCode == BillingResponseCode.OK) {
	        List<Purchase> list = queryResult.getPurchasesList();
	        for (Purchase p : list) {
	            if(p.getSku().equalsIgnoreCase(productId)){
	            	purchaseInfo = p;
	            	break;
	            }
	        }
	    }
	    return purchaseInfo;
	}
}
