package com.ixrorio.hsp.payment;

/**
 * An item a product gives: its id, name, description and information, whether it is coin or an
 * item, whether it is used once or kept forever, and how many.
 */
public class HSPPaymentItemInfo {

	/**
	 * Whether the item gives coin or an item.
	 */
	public enum HSPItemProvideType {
		HSP_ITEMPROVIDETYPE_COIN, HSP_ITEMPROVIDETYPE_ITEM
	}

	/**
	 * Whether the item is used up once or kept forever.
	 */
	public enum HSPItemUseType {
		HSP_ITEMUSETYPE_ONCE, HSP_ITEMUSETYPE_FOREVER
	}

	String mItemID;
	String mItemName;
	String mItemDescription;
	String mItemInformation;
	HSPItemProvideType mItemProvideType;
	HSPItemUseType mItemUseType;
	int mItemQuantity;

	/**
	 * Package-private. The payment package fills the package-private fields, and nothing outside
	 * it can change them.
	 */
	HSPPaymentItemInfo() {
	}

	public String getItemID() {
		return mItemID;
	}

	public String getItemName() {
		return mItemName;
	}

	public HSPItemProvideType getItemProvideType() {
		return mItemProvideType;
	}

	public HSPItemUseType getItemUseType() {
		return mItemUseType;
	}

	public String getItemDescription() {
		return mItemDescription;
	}

	public String getItemInfomation() {
		return mItemInformation;
	}

	public int getItemQuantity() {
		return mItemQuantity;
	}
}
