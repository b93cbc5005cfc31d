package com.ixrorio.hsp.payment.core.model;

/**
 * A payment header with what one step of it adds: a detail message, data (the store information
 * sent with the item), the store receipt, a reserved value and the number of retries. Several of
 * these may share one header.
 */
public class ClientStatusData {

	/**
	 * The header is shared, not copied. A change through one step's data shows in every step that
	 * holds the same header.
	 */
	private final PaymentHeader header;
	private String detailMessage;
	private String data;
	private String receipt;
	private String reserved;
	/**
	 * 0 unless the five-argument constructor sets it.
	 */
	private int retry;

	/**
	 * Everything but the header stays null and retry stays 0 until set.
	 */
	public ClientStatusData(PaymentHeader header) {
		this.header = header;
	}

	/**
	 * The reserved value stays null with this constructor.
	 */
	public ClientStatusData(PaymentHeader header, String detailMessage, String data, String receipt, int retry) {
		this.header = header;
		this.detailMessage = detailMessage;
		this.data = data;
		this.receipt = receipt;
		this.retry = retry;
	}

	public PaymentHeader getHeader() {
		return header;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public int getRetry() {
		return retry;
	}
}
