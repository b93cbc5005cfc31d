/*
 * Connects Unity to the HSP UI launcher and to UI URI objects, returning every result as a string.
 * hspUiGet key 6 parses a URI string and registers the URI in ObjectManager. Its handle is then
 * the first value read by getter keys 0, 3, 4 and 5 and by call key 1.
 */
package com.milevo.hsp.unity;

import android.util.Log;

import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

public class HspUi {
	/**
	 * When the object behind a handle is not an HSPUiUri, the boolean keys return "false" and the
	 * string keys return null.
	 */
	static public String hspUiGet(int funcKey, String json) {
		String ret = null;
		UnityMessage msg = new UnityMessage();
		msg.setMessage(json);
		
		switch(funcKey) {
			case 0:
			{
				int handle = msg.getIntValue();
				Object obj = ObjectManager.getObject(handle);
				if(obj != null && obj instanceof HSPUiUri) {
					HSPUiUri uri = (HSPUiUri)obj;
					// Launches the URI and reports only whether the launch succeeded.
					ret = String.valueOf(HSPUiLauncher.getInstance().launch(uri).isSuccess());
				} else {
					ret = String.valueOf(false);
				}
			}
				break;
				
			case 1:
			{
				Object view = HSPUiLauncher.getInstance().getCurrentView();
				// The current view is registered so Unity receives an int handle instead of the
				// object itself.
				int handle = ObjectManager.addObject(view);
				ret = String.valueOf(handle);
			}
				break;
				
			case 2:
				ret = String.valueOf(HSPUiLauncher.getInstance().isShow());
				break;
				
			case 3:
			{
				int handle = msg.getIntValue();
				Object obj = ObjectManager.getObject(handle);
				if(obj != null && obj instanceof HSPUiUri) {
					HSPUiUri uri = (HSPUiUri)obj;
					ret = uri.getAction();
				}
			}
				break;
				
			case 4:
			{
				int handle = msg.getIntValue();
				String key = msg.getStringValue();
				
				Object obj = ObjectManager.getObject(handle);
				if(obj != null && obj instanceof HSPUiUri) {
					HSPUiUri uri = (HSPUiUri)obj;
					ret = String.valueOf(uri.containsParameter(key));
				} else {
					ret = String.valueOf(false);
				}
			}
				break;
				
			case 5:
			{
				int handle = msg.getIntValue();
				String key = msg.getStringValue();

				Object obj = ObjectManager.getObject(handle);
				if(obj != null && obj instanceof HSPUiUri) {
					HSPUiUri uri = (HSPUiUri)obj;
					ret = uri.getParameter(key);
				}
			}
				break;
				
			case 6:
			{
				String uriString = msg.getStringValue();
				HSPUiUri uri = HSPUiFactory.getUiUri(uriString);
				if(uri != null) {
					ret = String.valueOf(ObjectManager.addObject(uri));
				} else {
					// "-1" tells Unity that the string did not parse into a URI.
					ret = "-1";
				}
			}
				break;
		
			default:
				Log.w("hspUiGet", String.format("funcKey %d is not supported.", funcKey));
				break;
		}

		return ret;
	}
	
	/**
	 * Key 0 closes all views and reads nothing. Key 1 reads a URI handle, a key and a value in
	 * that order, and it does nothing when the handle is not a URI.
	 */
	static public void hspUiCall(int funcKey, final int handle, String json) {
		UnityMessage msg = new UnityMessage();
		msg.setMessage(json);
		
		switch(funcKey) {
			case 0:
				HSPUiLauncher.getInstance().closeAllView();
				break;
				
			case 1:
			{
				int uriHandle = msg.getIntValue();
				String key = msg.getStringValue();
				String value = msg.getStringValue();

				Object obj = ObjectManager.getObject(uriHandle);
				if(obj != null && obj instanceof HSPUiUri) {
					HSPUiUri uri = (HSPUiUri)obj;
					uri.setParameter(key, value);
				}
			}
				break;
		
			default:
				Log.w("hspUiCall", String.format("funcKey %d is not supported.", funcKey));
				break;
		}
	}
}
