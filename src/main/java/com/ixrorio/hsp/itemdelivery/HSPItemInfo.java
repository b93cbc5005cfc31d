package com.ixrorio.hsp.itemdelivery;

/**
 * An item waiting in the member's delivery box: the item, its sequence in the box, how many, the
 * store it was bought in, and the member who sent it.
 */
public class HSPItemInfo {

	private final String itemId;
	private final long itemSequence;
	private final int quantity;
	private final String storeId;
	private final long sentMemberNo;

	/**
	 * Package-private, so only this package makes an item info. Every field is final and set only
	 * here, so an item info never changes after it is made.
	 */
	HSPItemInfo(String itemId, long itemSequence, int quantity, String storeId, long sentMemberNo) {
		this.itemId = itemId;
		this.itemSequence = itemSequence;
		this.quantity = quantity;
		this.storeId = storeId;
		this.sentMemberNo = sentMemberNo;
	}

	public String getItemId() {
		return itemId;
	}

	public long getItemSequence() {
		return itemSequence;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getStoreId() {
		return storeId;
	}

	public long getSentMemberNo() {
		return sentMemberNo;
	}
}
