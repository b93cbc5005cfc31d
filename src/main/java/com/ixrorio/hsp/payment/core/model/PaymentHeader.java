/*
 * Holds one payment transaction's fields behind plain getters and setters with no checks, so any
 * field may be null or zero until it is set. The header is mutable and may be shared.
 * PurchaseCommand fills in the start of a purchase, ServerRequestManager.prepareTx adds the
 * server's txId and productType, and PaymentUtil.updateClientStatus moves status, code and
 * currentTime forward at each step. Several ClientStatusData objects may share one header, so a
 * change to it shows in all of them.
 */
package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.ClientApiType;

/**
 * One payment transaction as the client and the payment server know it: the client's and the
 * server's transaction numbers, who buys what in which store and game, and the step reached
 * (status and code, see ClientStatus and ClientStatusCode). The product type is the server's
 * ("normal" for a one-time product).
 */
public class PaymentHeader {

	private int eventNo;
	/**
	 * Stays 0 until ServerRequestManager.prepareTx copies it from an answer whose code is 0.
	 */
	private long txId;
	private long requestTime;
	/**
	 * PaymentUtil.updateClientStatus refreshes this at every recorded step, while requestTime
	 * keeps the time the purchase started.
	 */
	private long currentTime;
	private long memberNo;
	private long receiverMemberNo;
	private int gameNo;
	private String productId;
	private String productType;
	private String storeId;
	/**
	 * Holds a ClientStatus value string such as "CL200" rather than the enum.
	 * ClientStatus.getClientStatus maps it back and returns null for an unknown string.
	 */
	private String status;
	/**
	 * Holds a ClientStatusCode value, where 0 means SUCCESS.
	 */
	private int code;
	private String requester;
	/**
	 * PurchaseCommand sets this from System.currentTimeMillis(). CacheManager keys the purchase's
	 * activity and callback by it, and PaymentUtil.runPurchaseCallback finds them again through
	 * it.
	 */
	private long clientTxNo;
	/**
	 * Defaults to PURCHASE, so a header from either constructor counts as a purchase until
	 * setApiType changes it. ServerRequestManager sends it as the enum name.
	 */
	private ClientApiType apiType = ClientApiType.PURCHASE;
	private String phoneOperator;

	public PaymentHeader() {
	}

	/**
	 * Leaves receiverMemberNo at 0, phoneOperator at null and apiType at PURCHASE.
	 */
	public PaymentHeader(int eventNo, long txId, long requestTime, long currentTime, long memberNo, int gameNo,
			String productId, String storeId, String status, int code, String requester, long clientTxNo,
			String productType) {
		this.eventNo = eventNo;
		this.txId = txId;
		this.requestTime = requestTime;
		this.currentTime = currentTime;
		this.memberNo = memberNo;
		this.gameNo = gameNo;
		this.productId = productId;
		this.storeId = storeId;
		this.status = status;
		this.code = code;
		this.requester = requester;
		this.clientTxNo = clientTxNo;
		this.productType = productType;
	}

	public int getEventNo() {
		return eventNo;
	}

	public void setEventNo(int eventNo) {
		this.eventNo = eventNo;
	}

	public long getTxId() {
		return txId;
	}

	public void setTxId(long txId) {
		this.txId = txId;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public long getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(long memberNo) {
		this.memberNo = memberNo;
	}

	public long getReceiverMemberNo() {
		return receiverMemberNo;
	}

	public void setReceiverMemberNo(long receiverMemberNo) {
		this.receiverMemberNo = receiverMemberNo;
	}

	public int getGameNo() {
		return gameNo;
	}

	public void setGameNo(int gameNo) {
		this.gameNo = gameNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getRequester() {
		return requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

	public long getClientTxNo() {
		return clientTxNo;
	}

	public void setClientTxNo(long clientTxNo) {
		this.clientTxNo = clientTxNo;
	}

	public ClientApiType getApiType() {
		return apiType;
	}

	public void setApiType(ClientApiType apiType) {
		this.apiType = apiType;
	}

	public String getPhoneOperator() {
		return phoneOperator;
	}

	public void setPhoneOperator(String phoneOperator) {
		this.phoneOperator = phoneOperator;
	}

	@Override
	public String toString() {
		// Lists all sixteen fields. PurchaseCommand logs this at debug level when a purchase
		// starts.
		return "PaymentHeader[clientTxNo=" + clientTxNo + ", txId=" + txId + ", eventNo=" + eventNo + ", memberNo="
				+ memberNo + ", receiverMemberNo=" + receiverMemberNo + ", gameNo=" + gameNo + ", productId=" + productId
				+ ", productType=" + productType + ", storeId=" + storeId + ", status=" + status + ", code=" + code
				+ ", apiType=" + apiType + ", requester=" + requester + ", requestTime=" + requestTime
				+ ", currentTime=" + currentTime + ", phoneOperator=" + phoneOperator + "]";
	}
}
