package com.ixrorio.hsp.payment.core.model;

import java.util.Date;

/**
 * A purchase the store voided (refunded or revoked): its receipt id, product, the date it was
 * voided, extra store data and how often it was tried.
 */
public class VoidedReceipt {

	/**
	 * Receipt id of the voided purchase as the store gave it.
	 */
	private String receiptId;
	private String productId;
	private Date voidedDate;
	private String extraData;
	/**
	 * Stored as given: nothing in this class bounds it or counts it up.
	 */
	private int retryCount;

	public String getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Date getVoidedDate() {
		return voidedDate;
	}

	public void setVoidedDate(Date voidedDate) {
		this.voidedDate = voidedDate;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public String toString() {
		// Lists every field, extraData included; a null field prints as "null".
		return "VoidedReceipt[receiptId=" + receiptId + ", productId=" + productId + ", voidedDate=" + voidedDate
				+ ", extraData=" + extraData + ", retryCount=" + retryCount + "]";
	}
}
