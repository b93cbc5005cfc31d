package standin;

import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqPaymentProductInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsPaymentProductInfo;
import com.ixrorio.hsp.xdr.hsp13.response.ItemInfo;
import com.ixrorio.hsp.xdr.hsp13.response.ProductInfo;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import XDR.IMessage;
import XDR.XDRException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's payment servers, which are not rebuilt here: the product catalogue
 * (mashup ReqPaymentProductInfo), the payment server ("PAYMENT" in the launching answer's server
 * map: prepare, checkTx, addItem, writeLog, availableAmount) and the item delivery server
 * ("ITEM_DELIVERY": request, finish), both JSON over HTTP POST. The products are those tests
 * register. prepare opens a transaction for a member and product; addItem puts the product's
 * items once per transaction into the delivery box of the receiving member, and accepts any
 * receipt signature, since only the real server checks one. A gambling member may pay the monthly
 * limit less what the items given to them cost.
 */
public final class PaymentStandin {

	/** Picked here: the product is not sold in that store. */
	public static final int UNKNOWN_PRODUCT = 3001;
	/** Picked here: the transaction is unknown or another member's. */
	public static final int UNKNOWN_TRANSACTION = 3002;
	/** Picked here: the receipt is for another product than the transaction's. */
	public static final int RECEIPT_MISMATCH = 3003;
	/** Picked here: the member, or the delivery session, is unknown. */
	public static final int UNKNOWN_MEMBER = 3004;

	private static final class Product {
		final String storeId;
		final String productType;
		final ProductInfo info;

		Product(String storeId, String productType, ProductInfo info) {
			this.storeId = storeId;
			this.productType = productType;
			this.info = info;
		}
	}

	private static final class Transaction {
		final long memberNo;
		final long receiverMemberNo;
		final Product product;
		boolean given;

		Transaction(long memberNo, long receiverMemberNo, Product product) {
			this.memberNo = memberNo;
			this.receiverMemberNo = receiverMemberNo;
			this.product = product;
		}
	}

	private final PlatformStandin platform;

	// State; guarded by this.
	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	private final Map<Long, Transaction> transactions = new LinkedHashMap<Long, Transaction>();
	private final Map<Long, List<JSONObject>> boxes = new HashMap<Long, List<JSONObject>>();
	private final Map<Long, Long> deliverySessions = new HashMap<Long, Long>();
	private final List<JSONObject> logs = new ArrayList<JSONObject>();
	private long monthlyLimit;
	private long nextTxId = 7000001;
	private long nextSequence = 1;
	private long nextDeliverySession = 500001;

	PaymentStandin(PlatformStandin platform) {
		this.platform = platform;
		platform.onMashup(ReqPaymentProductInfo.nMsgID, this::productInfos);
		platform.onHttp("/payment/", ex -> serve(ex, "/payment/"));
		platform.onHttp("/itemdelivery/", ex -> serve(ex, "/itemdelivery/"));
		platform.setServerAddress("PAYMENT", platform.baseUrl() + "/payment");
		platform.setServerAddress("ITEM_DELIVERY", platform.baseUrl() + "/itemdelivery");
	}

	/** Sells the product in the store; productType "normal" is a one-time product. */
	public synchronized void addProduct(String storeId, String productType, ProductInfo product) {
		products.put(product.productId, new Product(storeId, productType, product));
	}

	/** Opens a transaction of the member for the product, as prepare does; -1 when refused. */
	public synchronized long prepare(long memberNo, String productId) {
		Product product = products.get(productId);
		return (product != null && platform.isMember(memberNo)) ? open(memberNo, 0, product) : -1;
	}

	private long open(long memberNo, long receiverMemberNo, Product product) {
		long txId = nextTxId++;
		transactions.put(txId, new Transaction(memberNo, receiverMemberNo, product));
		return txId;
	}

	public synchronized void setMonthlyLimit(long amount) {
		monthlyLimit = amount;
	}

	/** The products whose items were given for the member's transactions, in transaction order. */
	public synchronized List<String> given(long memberNo) {
		List<String> list = new ArrayList<String>();
		for (Transaction t : transactions.values()) {
			if (t.given && t.memberNo == memberNo) {
				list.add(t.product.info.productId);
			}
		}
		return list;
	}

	/** The items in the member's delivery box, as JSON objects of the request answer. */
	public synchronized List<JSONObject> deliveryBox(long memberNo) {
		return new ArrayList<JSONObject>(box(memberNo));
	}

	/** The writeLog reports received. */
	public synchronized List<JSONObject> logs() {
		return new ArrayList<JSONObject>(logs);
	}

	private List<JSONObject> box(long memberNo) {
		return boxes.computeIfAbsent(memberNo, m -> new ArrayList<JSONObject>());
	}

	// ---- product catalogue ----

	private IMessage productInfos(byte[] payload, int offset) throws IOException, XDRException {
		ReqPaymentProductInfo req = new ReqPaymentProductInfo();
		req.Load(payload, offset);
		AnsPaymentProductInfo ans = new AnsPaymentProductInfo();
		if (platform.memberOf(req.header) < 0) {
			ans.header.status = PlatformStandin.INVALID_SESSION;
			return ans;
		}
		synchronized (this) {
			for (Product p : products.values()) {
				if (p.storeId.equals(req.storeId)) {
					ans.productInfoResult.productInfoList.add(p.info);
				}
			}
		}
		return ans;
	}

	// ---- payment and item delivery ----

	private void serve(HttpExchange ex, String prefix) throws IOException {
		String op = ex.getRequestURI().getPath().substring(prefix.length());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("[standin] " + prefix + op + " " + body);
		JSONObject answer;
		try {
			JSONObject request = new JSONObject(body);
			if (prefix.equals("/payment/")) {
				answer = payment(op, request);
			} else {
				answer = itemDelivery(op, request);
			}
		} catch (JSONException e) {
			answer = null;
		}
		byte[] bytes = answer != null ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
		PlatformStandin.reply(ex, answer != null ? 200 : 400, bytes);
	}

	/** The answer to a payment server operation, or null for an unknown one. */
	private synchronized JSONObject payment(String op, JSONObject request) throws JSONException {
		if (op.equals("writeLog")) {
			logs.add(request);
			return result(0);
		}
		if (op.equals("availableAmount")) {
			long memberNo = request.getLong("memberNo");
			if (!platform.isMember(memberNo)) {
				return result(UNKNOWN_MEMBER);
			}
			long spent = 0;
			for (Transaction t : transactions.values()) {
				spent += (t.given && t.memberNo == memberNo) ? (long) t.product.info.price : 0;
			}
			return result(0).put("amount", monthlyLimit - spent);
		}
		JSONObject header = request.getJSONObject("header");
		long memberNo = header.getLong("memberNo");
		if (op.equals("prepare")) {
			Product product = products.get(header.getString("productId"));
			if (product == null || !product.storeId.equals(header.optString("storeId"))) {
				return result(UNKNOWN_PRODUCT);
			}
			if (!platform.isMember(memberNo)) {
				return result(UNKNOWN_MEMBER);
			}
			long txId = open(memberNo, header.optLong("receiverMemberNo"), product);
			return result(0).put("txId", txId).put("productType", product.productType);
		}
		long txId = op.equals("addItem") ? new JSONObject(request.getString("storeInfo")).optLong("txId", header.getLong("txId"))
				: header.getLong("txId");
		Transaction t = transactions.get(txId);
		if (t == null || t.memberNo != memberNo) {
			return result(UNKNOWN_TRANSACTION);
		}
		if (op.equals("checkTx")) {
			return result(0).put("paymentStatus", t.given ? "G" : "R");
		}
		if (!op.equals("addItem")) {
			return null;
		}
		JSONObject signed = new JSONObject(new JSONObject(request.getString("receipt")).getString("signedData"));
		if (!signed.getString("productId").equals(t.product.info.productId)) {
			return result(RECEIPT_MISMATCH);
		}
		if (!t.given) {
			t.given = true;
			long receiver = t.receiverMemberNo > 0 ? t.receiverMemberNo : t.memberNo;
			for (Object o : t.product.info.itemInfoList) {
				ItemInfo item = (ItemInfo) o;
				box(receiver).add(new JSONObject().put("itemId", item.itemId).put("itemSequence", nextSequence++)
						.put("quantity", item.itemQuantity).put("storeId", t.product.storeId)
						.put("sentMemberNo", t.memberNo).put("orderId", signed.optString("orderId")));
			}
		}
		return result(0).put("paymentStatus", "G");
	}

	/** The answer to an item delivery operation, or null for an unknown one. */
	private JSONObject itemDelivery(String op, JSONObject request) throws JSONException {
		ReqHeader header = new ReqHeader();
		header.memberNo = request.getLong("memberNo");
		header.sessionId = request.getLong("loginSessionId");
		long memberNo = platform.memberOf(header);
		synchronized (this) {
			if (memberNo < 0) {
				return result(PlatformStandin.INVALID_SESSION);
			}
			if (op.equals("request")) {
				long sessionId = nextDeliverySession++;
				deliverySessions.put(sessionId, memberNo);
				Set<String> orders = new LinkedHashSet<String>();
				for (JSONObject item : box(memberNo)) {
					orders.add(item.getString("orderId"));
				}
				return result(0).put("sessionId", sessionId).put("items", new JSONArray(box(memberNo)))
						.put("orderReferenceNo", String.join(",", orders));
			}
			if (!op.equals("finish")) {
				return null;
			}
			Long owner = deliverySessions.get(request.getLong("sessionId"));
			if (owner == null || owner != memberNo) {
				return result(UNKNOWN_MEMBER);
			}
			JSONArray sequences = request.getJSONArray("itemSequences");
			for (int i = 0; i < sequences.length(); i++) {
				long sequence = sequences.getLong(i);
				box(memberNo).removeIf(item -> item.optLong("itemSequence") == sequence);
			}
			deliverySessions.remove(request.getLong("sessionId"));
			return result(0);
		}
	}

	private static JSONObject result(int code) throws JSONException {
		return new JSONObject().put("code", code).put("message", code == 0 ? "OK" : "refused");
	}
}
