package com.milevo.hsp.unity;

import com.ixrorio.hsp.payment.HSPPaymentItemInfo;
import com.ixrorio.hsp.payment.HSPPaymentProductInfo;
import com.ixrorio.hsp.util.Log;

import java.util.List;

/**
 * 상품정보 클래스
 *
 */
public class HspProductInfo{
    /**
     * Stays null when the handle does not resolve to an HSPPaymentProductInfo, and the getters
     * then return null or 0.
     */
    HSPPaymentProductInfo product = null;

    public HspProductInfo(int obj) {
        Object productInfo = ObjectManager.getObject(obj);
        if (productInfo != null && productInfo instanceof HSPPaymentProductInfo) {
            this.product = (HSPPaymentProductInfo) productInfo;
        }
    }

    /**
     * 상품 ID 를 반환
     * @return 상품 ID
     */
    public String getProductId() {
        return this.product != null ? this.product.getProductID() : null;
    }

    /**
     * 상품명을 반환
     * @return 상품명
     */
    public String getProductName() {
        return this.product != null ? this.product.getProductName() : null;
    }

    /**
     * 상품 설명을 반환
     * @return 상품 설명
     */
    public String getProductDescription() {
        return this.product != null ? this.product.getProductDescription() : null;
    }

    /**
     * 상품 정보를 반환
     * @return 상품 정보
     */
    public String getProductInformation(){
        // The SDK getter is spelled getPoductInformation. That is its real name.
        return this.product != null ? this.product.getPoductInformation() : null;
    }
    
    /**
     * 화폐단위 문자열. (법인카드 “개별결제”를지원하는 국가인 경우만 유효한 값이 반환 된다)
     * @return 화폐단위 문자열
     */
    public String getCurrency() {
        return this.product != null ? this.product.getCurrency() : null;
    }

    /**
     * 가격. 화폐단위는 getCurrency() 에서 반환되는 화폐 단위를 사용. (법인카드 “개별결제”를지원하는 국가인 경우만 유효한 값이 반환 된다)
     * @return 가격
     */
    public double getPrice() {
        // 0 is returned when there is no product, which looks the same as a real zero price.
        return this.product != null ? this.product.getPrice() : 0;
    }
    
    /**
     * 상품 유효기간 시작
     * @return 유효기간 시작
     */
    public String getValidStartDate(){
        // The dates are turned into strings through Util, because a Date cannot be passed to
        // Unity.
        return this.product != null ? Util.convertDateToString(this.product.getValidStartDate()) : null;
    }
    
    /**
     * 상품 유효기간 종료
     * @return 상품 유효기간 종료
     */
    public String getValidEndDate(){
        return this.product != null ? Util.convertDateToString(this.product.getValidEndDate()) : null;
    }
    
    /**
     * 상품이 제공하는 아이템 정보 리스트를 반환
     * @return 아이템 정보 리스트를 담은 메시지 문자열
     */
    public String getItemInfos(){
        // Message layout: a count, then for each item its id, name, provide type, use type,
        // description, information and quantity. The Unity reader must read the fields in the same
        // order.
        if(this.product != null) {
            List<HSPPaymentItemInfo> items = this.product.getItemInfos();
            if(items != null) {
                UnityMessage message = new UnityMessage();
                message.addIntValue(items.size());
                for (int i=0; i < items.size(); i++) {
                    message.addStringValue(items.get(i).getItemID());
                    message.addStringValue(items.get(i).getItemName());
                    // COIN is written as 0 and ITEM as 1. No value is written for any other type.
                    if(items.get(i).getItemProvideType().equals(HSPPaymentItemInfo.HSPItemProvideType.HSP_ITEMPROVIDETYPE_COIN)) {
                        message.addIntValue(0);
                    }else if(items.get(i).getItemProvideType().equals(HSPPaymentItemInfo.HSPItemProvideType.HSP_ITEMPROVIDETYPE_ITEM)) {
                        message.addIntValue(1);
                    }
                    // ONCE is written as 0 and FOREVER as 1. No value is written for any other
                    // type.
                    if(items.get(i).getItemUseType().equals(HSPPaymentItemInfo.HSPItemUseType.HSP_ITEMUSETYPE_ONCE)) {
                        message.addIntValue(0);
                    }else if(items.get(i).getItemUseType().equals(HSPPaymentItemInfo.HSPItemUseType.HSP_ITEMUSETYPE_FOREVER)) {
                        message.addIntValue(1);
                    }
                    message.addStringValue(items.get(i).getItemDescription());
                    message.addStringValue(items.get(i).getItemInfomation());
                    message.addIntValue(items.get(i).getItemQuantity());
                }
                return message.getMessage();
            }else{
                // A null item list is only logged, and the method returns null.
                Log.i("HSP Unity SDK", "not exist items");
            }
        }
        return null;
    }
}
