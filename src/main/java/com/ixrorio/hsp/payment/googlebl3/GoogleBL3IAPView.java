/*
 * Runs one in-app purchase on a translucent layout. On creation it takes the current payment
 * header from PaymentStateManager and the store action from PaymentService. If that product has a
 * purchase that was never consumed, it restores it; otherwise it starts a new purchase flow with
 * the appId from the view's URI. Start-status logs are sent asynchronously, and failures go to the
 * purchase callback before the views close. HSPInternalState is locked on the restore path and
 * unlocked by onClose or closePurchaseView.
 */
package com.ixrorio.hsp.payment.googlebl3;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googlebl3.command.GoogleBL3AddItemCommand;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

public class GoogleBL3IAPView extends ContentViewContainer {
    private static final String TAG = "GoogleBL3PurchaseView";

    public GoogleBL3IAPView(HSPUiUri u) {
        super(u);
        // Copies appId into a static field, so the value from the most recently built instance is
        // what launchPurchaseFlow passes to PurchaseFlow.
        appId = u.getParameter("appId");
        setView(ResourceUtil.getLayout("hsp_payment_translucent"));
    }

    /**
     * Both fields are static and so shared by every instance; purchase is assigned in onCreate and
     * used by both launch methods.
     */
    private static String appId = null;
    private static GoogleBL3Purchase purchase = null;
    /**
     * Set only after PurchaseFlow returns without throwing, and cleared again in onClose.
     */
    boolean isPurchaseProcess = false;

    @Override
    protected void onCreate() {
        super.onCreate();
        final PaymentHeader payloadHeader = PaymentStateManager.getCurrentPaymentHeader();
        try {

            // A store action that is not a GoogleBL3Purchase throws ClassCastException here, which
            // the catch below reports as a library exception.
            purchase = (GoogleBL3Purchase) PaymentService.getInstance().getStoreAction();
            final String productId = payloadHeader.getProductId();
            Log.d(TAG, "GoogleBL3IAPView - productId : " + productId);
            /*
            * Restore first if a non-consumed purchase of this product exists
            */
            Purchase restoreIsNotConsumePurchase = purchase.GetIsNotConsumePurchase("inapp",
                    productId);
            // An unconsumed purchase takes priority, so no new purchase flow is started for a
            // product while an earlier purchase of it is still unconsumed.
            if (restoreIsNotConsumePurchase != null) {
                launchRestoreTransactionBeforePurchaseFlow(payloadHeader.getClientTxNo(), restoreIsNotConsumePurchase);
            } else {
                launchPurchaseFlow();

            }

        } catch (final Exception e) {
            // Exceptions thrown in onCreate are reported with status CL200_PREPARE_PURCHASE, code
            // LIBRARY_EXCEPTION and error 528387; closePurchaseView then unlocks state and closes
            // the views.
            final ClientStatusData clStatusData = new ClientStatusData(payloadHeader);
            clStatusData.setDetailMessage("purcahse [failed] - exception=" + e);
            PaymentUtil.runPurchaseCallback(clStatusData, payloadHeader.getProductId(),
                    ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
                    528387, clStatusData.getDetailMessage(),
                    ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
            closePurchaseView();
            return;
        }

    }

    private void launchRestoreTransactionBeforePurchaseFlow(long clientTxNo, Purchase purchaseData) {
        Log.d(TAG, "Launch RestoreTransaction Before Purchase Flow");

        Log.d(TAG, "Launch RestoreTransaction Before Purchase Flow - add Item");

        // Show the dialog
        PaymentUtil.showProgressDialog(ResourceUtil.getActivity(),
                ResourceUtil.getString("hsp.payment.msg.processing"));
        // The lock taken here is released only by onClose or closePurchaseView, so this view must
        // reach one of them.
        HSPInternalState.lock();

        final PaymentHeader payloadHeader = PaymentStateManager.getCurrentPaymentHeader();
        // The header is rebuilt from the restored purchase, so the status log below describes that
        // purchase rather than the one just requested.
        PaymentHeader plHeader = purchase.MakePaymentHeaderFromPurchaseInfo(payloadHeader, purchaseData);
        Log.d(TAG, "MakePaymentHeaderFromPurchaseInfo - payloadHeader : " + plHeader.toString());
        /*
                 * Send the restore start status log
                 */
        final ClientStatusData clStatusData = new ClientStatusData(plHeader);
        clStatusData.setDetailMessage("restore additem [start] - in purchase ");

        clStatusData.getHeader().setCurrentTime(System.currentTimeMillis());
        // Marks the log as a retry target with a SUCCESS code, set directly on the header instead
        // of through PaymentUtil.updateClientStatus.
        clStatusData.getHeader().setStatus(ClientStatus.RTRY_RETRY_TARGET.getValue());
        clStatusData.getHeader().setCode(ClientStatusCode.SUCCESS.getValue());

        // The log and the add-item command both run asynchronously, so the user callback below can
        // fire before the restored item has been added.
        purchase.sendLogAsync(clStatusData);
        // add the restored item in the background

        HSPThreadPoolManager
                .execute(new GoogleBL3AddItemCommand(purchaseData));

        // The callback map is looked up by the client transaction number passed in.
        // Entry 2 holds the activity and entry 3 holds the PurchaseCB. A missing entry causes a
        // NullPointerException here.
        Map<Integer, Object> callbackMap = CacheManager.getCallback(clientTxNo);
        Activity activity = (Activity) callbackMap.get(2);
        HSPPayment.PurchaseCB callback = (HSPPayment.PurchaseCB) callbackMap
                .get(3);
        Log.i(TAG, "Resolving the user callback, and it returns the fail result.");
        // This path always returns result 61441 to the user callback, logged as a fail result,
        // even while the restored item is being added in the background.
        HSPResult res = HSPResult.getResult("PAYMENTSERVICE",
                61441);
        callback.onPurchase(res, activity);
    }

    private void launchPurchaseFlow() {

        Log.d(TAG, "launchPurchase() start");
        final PaymentHeader payloadHeader = PaymentStateManager.getCurrentPaymentHeader();
        /*
         * Send the purchase start status log
         */
        final ClientStatusData clStatusData = new ClientStatusData(payloadHeader);
        clStatusData.setDetailMessage("purchase [start]");
        // Marks the header as CL300_REQUEST_PURCHASE with SUCCESS before the flow starts, so the
        // start log and any later cancel carry that status.
        PaymentUtil.updateClientStatus(ResourceUtil.getContext(), clStatusData,
                ClientStatus.CL300_REQUEST_PURCHASE, ClientStatusCode.SUCCESS);
        purchase.sendLogAsync(clStatusData);
        try {
            // start purchase Flow
            purchase.PurchaseFlow(appId);
            isPurchaseProcess = true;
        } catch (Exception e) {
            clStatusData.setDetailMessage("Fail to start Purchase view.");
            PaymentUtil.runPurchaseCallback(clStatusData, payloadHeader.getProductId(),
                    ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
                    528387, clStatusData.getDetailMessage(),
                    ResourceUtil.getString("hsp.payment.err.msg.exception"), e);

            closePurchaseView();

            // After closing the views, onActivityResult is called with RESULT_OK and null data;
            // the int cast keeps only the low 32 bits of the txId.
            this.onActivityResult((int) payloadHeader.getTxId(), Activity.RESULT_OK, null);
            return;
        }

    }

    @Override
    public void onResume() {
        try {
            Log.d(TAG, "onResume called.");
            super.onResume();

        } catch (Exception e) {
            Log.e(TAG, "onResume exception : ", e);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause Called.");
        // Cancels the payment timer on every pause, before the container's own pause handling
        // runs.
        PaymentStateManager.cancelTimer();
        super.onPause();

    }

    @Override 
    public void onClose() {
        super.onClose();
        isPurchaseProcess = false;
        // The header is read before the finally block clears it, so the cancel callback below
        // still has its product id and status.
        final PaymentHeader payloadHeader = PaymentStateManager.getCurrentPaymentHeader();
        ClientStatusData clStatusData = null;
        try {
            DialogManager.closeProgressDialog();
            PaymentStateManager.setShowingProgressDialog(false);
        } catch (final Exception e) {
            Log.e(TAG, "onDestroy Fail.", e);
        } finally {
            // No purchase result yet means the user left the purchase view
            if (PaymentStateManager.getPurchaseResult() == PaymentStateManager.PurchaseResult.NONE) {
                clStatusData = new ClientStatusData(payloadHeader);
                clStatusData.setDetailMessage("User Canceled.");
                // Reuses the header's current status, so the cancel is reported at whatever stage
                // the purchase had reached, with USER_CANCELED and error 524296.
                PaymentUtil.runPurchaseCallback(clStatusData, payloadHeader.getProductId(),
                        ClientStatus.getClientStatus(payloadHeader.getStatus()),
                        ClientStatusCode.USER_CANCELED, 524296,
                        clStatusData.getDetailMessage(),
                        ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"), null);
            }

            // Clearing the header and unlocking run even if closing the dialog throws, so no
            // header or lock is left for the next payment.
            PaymentStateManager.setCurrentPaymentHeader(null);

            HSPInternalState.unlock();

        }

    }

    /**
     * Static so failure paths can call it without an instance; any error while unlocking, hiding
     * the dialog or closing views is logged, not thrown.
     */
    public static void closePurchaseView() {

        try {
            HSPInternalState.unlock();
            DialogManager.closeProgressDialog();
            PaymentStateManager.setShowingProgressDialog(false);
            if (HSPUiLauncher.getInstance() != null)
                HSPUiLauncher.getInstance().closeAllView();
        } catch (Exception e) {
            Log.e(TAG, "onPurchaseStateChange error", e);
        }
    }

}
