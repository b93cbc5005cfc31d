/*
 * Connects Unity to the payment and item-delivery SDK through two integer-keyed switches.
 * hspPurchaseGet answers at once, returning each value as a string. hspPurchaseCall decodes its
 * arguments from the receiveData message string and starts an SDK request. That request's callback
 * builds a UnityMessage under a fixed event name and sends it to the callbackId handle. Lists in
 * those replies are written as a count followed by a fixed run of fields per element, so the Unity
 * side must read them in exactly this order.
 */
package com.milevo.hsp.unity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.itemdelivery.HSPItemDelivery;
import com.ixrorio.hsp.itemdelivery.HSPItemInfo;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.HSPPaymentProductInfo;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;
import com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails;
import com.ixrorio.hsp.util.Log;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

/**
 * 결제,환불 등 purchase 클래스
 *
 */
public class HspPurchase {

    /**
     * funcType에 따라 구매 정보 등 결제 관련 값을 문자열로 반환.
     * @return 요청한 값의 문자열, 지원하지 않는 funcType이면 null
     */
    public static String hspPurchaseGet(final int funcType, String responseData) {
        // Keys 1 to 4 pass SDK booleans through String.valueOf, so the caller gets "true" or
        // "false" rather than a typed value; an unknown key falls through to the warning and null.
        switch(funcType) {
        case 0 :
            return HSPPayment.getPurchaseInfo();
        case 1 :
            return String.valueOf(HSPPayment.isReceivedRedeemBroadcast());
        case 2 :
            return String.valueOf(HSPPayment.closePaymentService());
        case 3 :
            // responseData is expected to hold a session id followed by a list of longs; the
            // session id is the one sent back by the item-delivery request under funcKey 6 of
            // hspPurchaseCall.
            UnityMessage response = new UnityMessage();
            response.setMessage(responseData);
            // The two reads run in the order the caller packed the values, so swapping them would
            // pass the list where the id is expected.
            return String.valueOf(HSPItemDelivery.finishItemDelivery(response.getLongValue(), response.getLongList()));
        case 4 :
            return String.valueOf(HSPPayment.isGambling());
        default :
            Log.w("hspPurchaseGet", String.format("funcKey %d is not supported.", funcType));
            break;
        }
        return null;
    }
    
    /**
     * funcKey에 따라 결제, 상품 정보 요청 등 결제 관련 요청을 수행.
     * @param callbackId 결제 요청 콜백 핸들러
     */
    public static void hspPurchaseCall(final int funcKey, final int callbackId, String receiveData) {
        
        // The argument message is parsed once up front, even for keys that take no arguments, such
        // as 3, 6 and 7.
        UnityMessage unityMsg = new UnityMessage();
        unityMsg.setMessage(receiveData);
        
        switch (funcKey) {
        case 0 :
            // Each product purchase, priced purchase and coupon purchase reports through the same
            // "onPurchase" event, so Unity cannot tell them apart by event name alone.
            String pid = unityMsg.getStringValue();
            HSPPayment.purchase(UnityPlayer.currentActivity, pid, new HSPPayment.PurchaseCB() {
                @Override
                public void onPurchase(HSPResult result, Object responseObject) {
                    new UnityMessage("onPurchase").sendMessage(callbackId, result);
                }
            });
            break;
        case 1 :
            String itemName = unityMsg.getStringValue();
            // The item name must come before the price point in receiveData, because the values
            // are read in sequence.
            long pricePoint = unityMsg.getLongValue();
            HSPPayment.purchase(UnityPlayer.currentActivity, itemName, pricePoint,
                    new HSPPayment.PurchaseCB() {
                        @Override
                        public void onPurchase(HSPResult result, Object responseObject) {
                            new UnityMessage("onPurchase").sendMessage(callbackId, result);
                        }
                    });
            break;
        case 2 :
            String couponId = unityMsg.getStringValue();
            // Coupon id and custom data are two consecutive strings; a message holding only one
            // would leave customData without its intended value.
            String customData = unityMsg.getStringValue();
            HSPPayment.purchase(UnityPlayer.currentActivity, couponId, customData,
                    new HSPPayment.PurchaseCB() {
                        @Override
                        public void onPurchase(HSPResult result, Object responseObject) {
                            new UnityMessage("onPurchase").sendMessage(callbackId, result);
                        }
                    });
            break;
        case 3 :
            HSPPayment.requestProductInfos(new HSPPayment.ProductInfosCB() {
                @Override
                public void onProductInfos(List<HSPPaymentProductInfo> productLists, HSPResult result) {
                    UnityMessage message = new UnityMessage("onProductInfosLoad");
                    // Each product info object is handed over with addObjectList, so Unity gets
                    // handles to wrap with HspProductInfo rather than the fields themselves.
                    message.addObjectList(productLists);
                    message.sendMessage(callbackId, result);
                }
            });
            break;
        case 4 :
            HSPPayment.requestGoogleIabProductInfos(unityMsg.getStringList(),
                    new GooglePlayPurchase.GoogleProductInfoCB() {
                        @Override
                        public void onProductInfos(List<SkuDetails> productInfoList) {
                            UnityMessage response = new UnityMessage("onGoogleProductInfosLoad");
                            if (productInfoList != null) {
                                // Each SKU contributes seven strings after the count, so two
                                // products give 1 + 14 values.
                                response.addIntValue(productInfoList.size());
                                for (SkuDetails skuDetails : productInfoList) {
                                    response.addStringValue(skuDetails.getSku());
                                    response.addStringValue(skuDetails.getType());
                                    response.addStringValue(skuDetails.getPrice());
                                    response.addStringValue(skuDetails.getTitle());
                                    response.addStringValue(skuDetails.getDescription());
                                    response.addStringValue(skuDetails.getCurrencyCode());
                                    response.addStringValue(skuDetails.getPriceAmountMicro());
                                }
                            } else {
                                Log.i("HSP Unity SDK", "not exist products");
                                response.addIntValue(0);
                            }
                            // No HSPResult is available in this callback, so null is sent as the
                            // result; a missing list is signalled only by a count of 0.
                            response.sendMessage(callbackId, null);
                        }
                    });
            break;
        case 5 :
            // Coupon codes arrive as a string list, and the redeem result is reported under the
            // generic "onCompleted" event name.
            List<String> couponCodes = unityMsg.getStringList();
            HSPPayment.redeem(UnityPlayer.currentActivity, couponCodes, new HSPPayment.HSPRedeemCB() {
                @Override
                public void onRedeem(HSPResult result) {
                    new UnityMessage("onCompleted").sendMessage(callbackId, result);
                }
            });
            break;
        case 6 : 
            HSPItemDelivery.requestItemDelivery(new HSPItemDelivery.RequestItemDeliveryCallback() {
                @Override
                public void onRequestItemDelivery(HSPResult result, long sessionId, List<HSPItemInfo> itemList,
                        String orderReferenceNo) {
                    UnityMessage message = new UnityMessage("onItemDeliveryRequest");
                    // The session id is written first because hspPurchaseGet key 3 needs it later
                    // to finish the delivery.
                    message.addLongValue(sessionId);
                    if (itemList != null) {
                        // For example, session 42 with two items gives 42, 2, then five fields per
                        // item (id, sequence, quantity, store id, sender member number), and last
                        // the order reference number.
                        message.addIntValue(itemList.size());
                        Iterator<HSPItemInfo> iterator = itemList.iterator();
                        while (iterator.hasNext()) {
                            HSPItemInfo item = iterator.next();
                            message.addStringValue(item.getItemId());
                            message.addLongValue(item.getItemSequence());
                            message.addIntValue(item.getQuantity());
                            message.addStringValue(item.getStoreId());
                            message.addLongValue(item.getSentMemberNo());
                        }
                    }else{
                        // A null item list still writes a count of 0, so the trailing order
                        // reference stays at a predictable position.
                        message.addIntValue(0);
                    }
                    message.addStringValue(orderReferenceNo);
                    message.sendMessage(callbackId, result);
                }
            });
            break;
        case 7 :
            HSPPayment.requestGoogleSubscriptInfos(new GooglePlayPurchase.GooglePurchaseCB() {
                
                @Override
                public void onPurchaseInfos(List<Purchase> purchaseLists) {
                    UnityMessage response = new UnityMessage("onGoogleSubscriptionInfoLoad");
                    if (purchaseLists != null) {
                        // Each subscription adds eight fields after the count, with purchase time
                        // as a long and purchase state as an int.
                        response.addIntValue(purchaseLists.size());
                        for (Purchase purchase : purchaseLists) {
                            response.addStringValue(purchase.getOrderId());
                            response.addStringValue(purchase.getSku());
                            response.addLongValue(purchase.getPurchaseTime());
                            response.addIntValue(purchase.getPurchaseState());
                            response.addStringValue(purchase.getDeveloperPayload());
                            response.addStringValue(purchase.getToken());
                            
                            response.addStringValue(purchase.getAutoRenewing());
                            response.addStringValue(purchase.getSignature());
                        }
                    } else {
                        Log.i("HSP Unity SDK", "Purchase information is not exist");
                        response.addIntValue(0);
                    }
                    // As with the product lookup, the SDK callback carries no HSPResult, so null
                    // is passed.
                    response.sendMessage(callbackId, null);
                }
            });
            break;
        case 8 : 
            // The string argument is read straight into the call, and the amount comes back as a
            // single long ahead of the result.
            HSPPayment.requestAvailableAmount(unityMsg.getStringValue(), new HSPPayment.RequestAvailableAmountCB() {
                @Override
                public void onReceieveResult(long amount, HSPResult result) {
                    UnityMessage response = new UnityMessage("onAvailableAmountLoad");
                    response.addLongValue(amount);
                    response.sendMessage(callbackId, result);
                }
            });
            break;
        case 9 :
            // Key 9 sets the flag synchronously and sends nothing back, so callbackId is ignored;
            // hspPurchaseGet key 4 reads the flag back.
            HSPPayment.setGambling(unityMsg.getBoolValue());
            break;
        default:
            // Unknown keys only log a warning, so the Unity callback for callbackId is never
            // invoked.
            Log.w("hspPurchaseCall", String.format("funcKey %d is not supported.", funcKey));
            break;
        }
    }
}
