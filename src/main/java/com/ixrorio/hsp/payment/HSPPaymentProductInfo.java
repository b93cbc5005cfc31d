package com.ixrorio.hsp.payment;

import java.util.Date;
import java.util.List;

/**
 * A product of the game's store as HSPPayment.requestProductInfos lists it: its id, name,
 * description, information, price in its currency, the period it is sold in and the items it
 * gives.
 */
public class HSPPaymentProductInfo {

	String mProductID;
	String mProductName;
	String mProductDescription;
	String mProductInformation;
	String mCurrency;
	/**
	 * The price in the units of mCurrency.
	 */
	double mPrice;
	Date mValidStartDate;
	Date mValidEndDate;
	List<HSPPaymentItemInfo> mItemInfos;

	/**
	 * Package-private; the payment package fills the fields.
	 */
	HSPPaymentProductInfo() {
	}

	public String getProductID() {
		return mProductID;
	}

	public String getProductName() {
		return mProductName;
	}

	public String getProductDescription() {
		return mProductDescription;
	}

	public String getPoductInformation() {
		return mProductInformation;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public double getPrice() {
		return mPrice;
	}

	/**
	 * The Date itself is returned, not a copy, so a caller's change to it changes this product.
	 */
	public Date getValidStartDate() {
		return mValidStartDate;
	}

	public Date getValidEndDate() {
		return mValidEndDate;
	}

	/**
	 * The list itself is returned, not a copy.
	 */
	public List<HSPPaymentItemInfo> getItemInfos() {
		return mItemInfos;
	}
}
