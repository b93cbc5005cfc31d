/*
 * Exercises PaymentDBManager's static calls against the Robolectric application: client status
 * rows filtered by member and by status, and voided receipts stored by single and batch inserts.
 */
package com.ixrorio.hsp.payment.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.model.VoidedReceipt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The local payment tables, in this test's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentDBManagerTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// mDBHelper is static, so it is cleared through reflection before each test; otherwise a
		// helper built for an earlier test's application could carry over into this one.
		Field helper = PaymentDBManager.class.getDeclaredField("mDBHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Test
	public void memberListWithOrWithoutStatusFilter() {
		assertTrue(PaymentDBManager.insertClientStatus(context, status(1, 7, "CL100")));
		assertTrue(PaymentDBManager.insertClientStatus(context, status(2, 7, "CL400")));
		assertTrue(PaymentDBManager.insertClientStatus(context, status(3, 8, "CL100")));

		// Member 7 has transactions 1 and 2 and member 8 has transaction 3, so a null status
		// filter gives [1, 2], and the filter {"CL400"} keeps only transaction 2.
		assertEquals(Arrays.asList(1L, 2L), txIds(PaymentDBManager.selectClientStatusList(context, 7, null)));
		assertEquals(Arrays.asList(2L), txIds(PaymentDBManager.selectClientStatusList(context, 7, new String[] { "CL400" })));
	}

	@Test
	public void voidedBatchKeepsNewReceiptsBesideOneAlreadyStored() {
		assertTrue(PaymentDBManager.insertVoidedPurchase(context, voided("GPA.1")));
		// GPA.1 is already stored, yet the batch that holds it again must still return true and
		// add GPA.2, leaving each receipt id stored once.
		assertTrue(PaymentDBManager.insertVoidedPurchases(context, new ArrayList<VoidedReceipt>(Arrays.asList(voided("GPA.1"), voided("GPA.2")))));

		List<String> stored = new ArrayList<String>();
		for (VoidedReceipt receipt : PaymentDBManager.selectAllVoidedPurchase(context)) {
			stored.add(receipt.getReceiptId());
		}
		assertEquals(Arrays.asList("GPA.1", "GPA.2"), stored);
	}

	private static ClientStatusData status(long txId, long memberNo, String status) {
		// Only the transaction id, member number and status differ between rows; every other
		// header value is the same.
		return new ClientStatusData(new PaymentHeader(1, txId, 0, 0, memberNo, 10321, "gem100", "GG", status, 0,
				"PaymentAndroidClient", txId, "normal"));
	}

	private static List<Long> txIds(List<ClientStatusData> list) {
		List<Long> ids = new ArrayList<Long>();
		for (ClientStatusData data : list) {
			ids.add(data.getHeader().getTxId());
		}
		return ids;
	}

	/**
	 * Only the receipt id varies; product, voided date and extra data are fixed.
	 */
	private static VoidedReceipt voided(String receiptId) {
		VoidedReceipt receipt = new VoidedReceipt();
		receipt.setReceiptId(receiptId);
		receipt.setProductId("gem100");
		receipt.setVoidedDate(new Date(1000L));
		receipt.setExtraData("");
		return receipt;
	}
}
