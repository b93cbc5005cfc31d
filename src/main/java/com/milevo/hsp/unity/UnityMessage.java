package com.milevo.hsp.unity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import com.ixrorio.hsp.HSPResult;
import com.unity3d.player.UnityPlayer;

/**
 * The packed values that Unity and the bridges pass each other: a JSON array with one element per
 * value, in the order they are added or read. Numbers, true/false, strings and null are single
 * elements; a list is its count followed by its items, so that reads continue after it; an object
 * is the ObjectManager handle of it (-1 for null), and a list of objects is its count followed by
 * one handle per item (0 for a null list). Reads past the end, or of input that is not such an
 * array, give 0, false, null or an empty list.
 * <p>
 * A reply is sent with UnityPlayer.UnitySendMessage(game object, name, payload) where payload is
 * [cbHandle, isSuccess, code, detail, the values added...]; a null result counts as success with
 * code 0 and no detail.
 */
public class UnityMessage {
	private final String name;
	/**
	 * This holds both the values read after setMessage and the values added for a reply. The
	 * cursor applies only to reading.
	 */
	private JSONArray values = new JSONArray();
	private int cursor = 0;

	public UnityMessage() {
		this(null);
	}

	public UnityMessage(String name) {
		this.name = name;
	}

	public void setMessage(String message) {
		// The cursor is reset so reads start at the first element of the new message.
		cursor = 0;
		try {
			values = new JSONArray(message);
		} catch (JSONException | RuntimeException e) {
			Log.e(HspUnity.TAG, "Not a packed message: " + message);
			values = new JSONArray();
		}
	}

	public String getMessage() {
		return values.toString();
	}

	private Object next() {
		if (cursor >= values.length()) {
			return null;
		}
		// JSON null becomes Java null, so the typed getters fall back to their defaults.
		Object o = values.opt(cursor++);
		return o == JSONObject.NULL ? null : o;
	}

	public int getIntValue() {
		Object o = next();
		// intValue truncates: 2.7 gives 2, and a value beyond the int range wraps.
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public long getLongValue() {
		Object o = next();
		return o instanceof Number ? ((Number) o).longValue() : 0;
	}

	public double getDoubleValue() {
		Object o = next();
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	public boolean getBoolValue() {
		Object o = next();
		return o instanceof Boolean ? (Boolean) o : false;
	}

	public String getStringValue() {
		Object o = next();
		// Any non-null element becomes its text, so a number 5 gives "5".
		return o != null ? o.toString() : null;
	}

	public List<Integer> getIntList() {
		int count = getIntValue();
		List<Integer> list = new ArrayList<Integer>();
		// The count is always consumed. Reading stops at the end of the data even if the count
		// claims more, and a negative count gives an empty list.
		for (int i = 0; i < count && cursor < values.length(); i++) {
			list.add(getIntValue());
		}
		return list;
	}

	public List<Long> getLongList() {
		int count = getIntValue();
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; i < count && cursor < values.length(); i++) {
			list.add(getLongValue());
		}
		return list;
	}

	public List<String> getStringList() {
		int count = getIntValue();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count && cursor < values.length(); i++) {
			list.add(getStringValue());
		}
		return list;
	}

	public void addIntValue(int value) {
		values.put(value);
	}

	public void addLongValue(long value) {
		values.put(value);
	}

	public void addStringValue(String value) {
		// Null is stored as JSON null so it still takes one slot and later reads stay aligned.
		values.put(value != null ? value : JSONObject.NULL);
	}

	public void addIntList(List<Integer> list) {
		addIntValue(list != null ? list.size() : 0);
		if (list != null) {
			for (Integer value : list) {
				// A null item is written as 0 to keep the count and the items aligned.
				addIntValue(value != null ? value : 0);
			}
		}
	}

	public void addStringList(List<String> list) {
		addIntValue(list != null ? list.size() : 0);
		if (list != null) {
			for (String value : list) {
				addStringValue(value);
			}
		}
	}

	public void addObject(Object object) {
		// Every call registers a new handle, even for an object sent before.
		addIntValue(object != null ? ObjectManager.addObject(object) : -1);
	}

	public void addObjectList(List<?> list) {
		addIntValue(list != null ? list.size() : 0);
		if (list != null) {
			for (Object object : list) {
				addObject(object);
			}
		}
	}

	public void sendMessage(int cbHandle, HSPResult result) {
		JSONArray payload = new JSONArray();
		payload.put(cbHandle);
		// A null result is reported as success.
		payload.put(result == null || result.isSuccess());
		payload.put(result != null ? result.getCode() : 0);
		String detail = result != null ? result.getDetail() : null;
		payload.put(detail != null ? detail : JSONObject.NULL);
		for (int i = 0; i < values.length(); i++) {
			// The values follow the four leading elements: cbHandle 3, success and values [7,"a"]
			// give [3,true,0,null,7,"a"].
			payload.put(values.opt(i));
		}
		String gameObject = HspUnity.getGameObjectName();
		// Without a game object the reply is logged and dropped, and Unity never receives the
		// callback.
		if (gameObject.isEmpty()) {
			Log.e(HspUnity.TAG, "No game object for " + name);
			return;
		}
		UnityPlayer.UnitySendMessage(gameObject, name, payload.toString());
	}
}
