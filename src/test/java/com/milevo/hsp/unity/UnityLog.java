package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;

import com.ixrorio.hsp.SdkFixture;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads what the Unity stand-in received: its log entries "object\tmethod\tpayload".
 */
public final class UnityLog {
	public static final String GAME_OBJECT = "HSPManager";

	private UnityLog() {
	}

	/** Waits for the reply of this name to the callback handle and gives its payload. */
	public static JSONArray reply(String method, int cbHandle) {
		// Carries the match out of the lambda, which cannot assign a local.
		final AtomicReference<JSONArray> found = new AtomicReference<JSONArray>();
		// Each poll rescans every entry from the start, so the first matching reply in the log
		// wins.
		SdkFixture.waitFor(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
				// Limit 3 keeps any tab inside the payload in parts[2].
				String[] parts = item.msg.split("\t", 3);
				try {
					if (parts[1].equals(method) && new JSONArray(parts[2]).getInt(0) == cbHandle) {
						// A reply to the right method and handle but another object fails the test
						// instead of being skipped.
						assertEquals(GAME_OBJECT, parts[0]);
						found.set(new JSONArray(parts[2]));
						return true;
					}
				} catch (JSONException e) {
					// A payload that is not a JSON array fails the test with the raw entry.
					throw new AssertionError(item.msg, e);
				}
			}
			return false;
		});
		return found.get();
	}
}
