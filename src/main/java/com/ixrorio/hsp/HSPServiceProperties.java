package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

/**
 * <p>This class defines various service-related properties for Ixrorio
 * Service Platform.  Whenever the game needs service-related property
 * values set in the platform, it can obtain them by calling this object
 * instead of hardcoding them.
 */
public final class HSPServiceProperties
{
	private static final String TAG = "HSPServiceProperties";
	
	/**
	 * Package-private, so instances come only from inside com.ixrorio.hsp; games get one from the
	 * platform rather than constructing it.
	 */
	HSPServiceProperties() {
	}

	/**
	 * <p>Loading service properties to HSP cache</p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspResult) {
     *          
     *     }
     * });
     * </pre>
     * 
     * @param callback
     *            Callback that would receive the result once the HSPResult is received.
	 */
	public void loadServiceProperties(HSPLoadServicePropertiesCB callback) {
		Log.d(TAG, "loadServiceProperties()");
		// Loading is asynchronous: the getters below read whatever LncInfoManager currently holds,
		// so they return null or defaults until this callback has fired.
		HSPLaunchingService.loadLaunchingInfo(new HSPUiResHandler() {
			@Override
			public void onReceive(Object target, HSPResult hspResult, byte[] data) {
				// A null callback is allowed; the launching info is still loaded and cached, only
				// the notification is dropped.
				if(callback != null) {
					callback.onServicePropertiesLoad(hspResult);
				}
			}
		});
	}
	
	/**
	 * <p>Returns service properties holder-associated map(cache).</p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspErr) {
     *          if(hspErr.isSuccess()) {
     *          	   Map<String, Object> map = prop.getServicePropertiesMap();
     *          }
     *     }
     * });
     * </pre>
     * 
	 * @return Service properties map
	 */
	public Map<String, Object> getServicePropertiesMap() {
		Log.d(TAG, "getServicePropertiesMap()");
		
		// The map is returned as LncInfoManager holds it, so callers should treat it as read-only
		// and expect null before loading.
		return LncInfoManager.getLaunchingInfoMap();
	}
	
	/**
	 * <p>Returns the service property as java object.
	 * In general, use getWebURL(webName) for existing service-related property values.
	 * </p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspErr) {
     *          if(hspErr.isSuccess()) {
     *          	   prop.getValue("specificKey");
     *          }
     *     }
     * });
     * </pre>
     * 
	 * @param key	The search value of the service properties
	 * @return The found value of the service properties, else null
	 */
	public Object getValue(String key) {
		Log.d(TAG, "getValue(key=" + key + ")");

		try {
			// A null map means the launching info has not been loaded yet, which is reported as a
			// plain null rather than an error.
			Map<String, Object> launchingInfo = getServicePropertiesMap();
			if(launchingInfo == null)
				return null;
			
			// The containsKey check separates a missing key, which is logged, from a key present
			// with a null value; both return null to the caller.
			if(launchingInfo.containsKey(key) == false) {
				Log.e(TAG, "key " + key + " is not exist!");
				return null;
			}
			
			return launchingInfo.get(key);
		} catch(Exception ex) {
			Log.e(TAG, "An exception occurred : " + ex.getMessage());
		}
		return null;
	}
	
	/**
	 * <p>Returns the URL for the requested HSP Web page. 
	 * Use HSPWebName enumeration to specify the requested HSP Web page.</p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspErr) {
     *          if(hspErr.isSuccess()) {
     *          	   String privacyPageURL = prop.getWebURL(HSPWebName.HSP_WEBNAME_PRIVACY_URL);
     *          }
     *     }
     * });
     * </pre>
     * 
	 * @param webName The enumeration value of the user's desired Web page 
	 * @return The URL for the requested HSP Web page
	 */
	public String getWebURL(HSPWebName webName) {
		Log.d(TAG, "getWebURL(webName=" + webName.getName() + ")");
		
		// The cast assumes the stored value for a web name is a String; a value of another type
		// raises ClassCastException here, outside the try block in getValue.
		return (String)getValue(webName.getName());
	}

	/**
	 * <p>Same as #getWebURL(HSPWebName), but
	 * this is useful when platform supports a new lnc and client isn't updated.</p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspErr) {
     *          if(hspErr.isSuccess()) {
     *          	   String faqPageUrl = prop.getWebURL("faqUrl");
     *          }
     *     }
     * });
     * </pre>
     * 
	 * @param lncKey The key value of the HSP Web page to search for 
	 * @return The URL for the HSP Web page
	 */
	public String getWebURL(String lncKey) {
		Log.d(TAG, "getWebURL(lncKey=" + lncKey + ")");
		
		// Takes a raw launching key so a key the server sends but that HSPWebName does not list
		// can still be read; the same String cast rule applies.
		return (String)getValue(lncKey);
	}
	
	/**
	 * <p>Returns the service address for the requested HSP Server. 
	 * Use HSPServerName enumeration to specify the requested HSP Web page.</p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspErr) {
     *          if(hspErr.isSuccess()) {
     *          	   String fileServer = prop.getServerAddress(HSPServerName.HSP_SERVERNAME_MFS);
     *          }
     *     }
     * });
     * </pre>
     * 
	 * @param serverName The enumeration value of the user's desired HSP Server  
	 * @return The service address for the requested HSP Server
	 */
	public String getServerAddress(HSPServerName serverName) {
		Log.d(TAG, "getServerAddress(serverName=" + serverName.getName() + ")");
		
		try {
			// Server addresses live in a separate map from the web URLs, so HSPServerName keys are
			// never looked up through getValue.
			Map<String, Object> serverInfo = LncInfoManager.getServerInfoMap();
			if(serverInfo == null)
				return null;
			
			if(serverInfo.containsKey(serverName.getName()) == false) {
				Log.w(TAG, "serverName " + serverName.getName() + " is not exist!");
				return null;
			}
			
			// Unlike getWebURL, the String cast sits inside the try block, so a non-String value
			// is logged and returns null.
			return (String)serverInfo.get(serverName.getName());
		} catch(Exception ex) {
			Log.e(TAG, "An exception occurred : " + ex.getMessage());
		}
		return null;
	}
	
	/**
	 * <p>Returns the result of the loadServiceProperties() call that loaded property values.</p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspErr) {
     *          if(hspErr.isSuccess()) {
     *          	   HSPLaunchingState launchState = prop.getLaunchingState();
     *          }
     *     }
     * });
     * </pre>
     * 
	 * @return The result of the loadServiceProperties() call that loaded property values 
	 */
	public HSPLaunchingState getLaunchingState() {
		// The stored state is the broker code (getCode), not the result code, so the comparisons
		// below match against getCode only.
		int state = LncInfoManager.getState();
		Log.d(TAG, "getLaunchingState() " + state);
		
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_OK.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_OK;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INFO_FAIL.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INFO_FAIL;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_BLOCKED_DEVICE.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_BLOCKED_DEVICE;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_SERVICE_CLOSED.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_SERVICE_CLOSED;
		if(HSPLaunchingState.HSP_LAUNCHINGSTATE_INTERNAL_ERROR.getCode() == state)
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_INTERNAL_ERROR;
		
		// Any code not listed above, including codes the server adds later, falls through to
		// ACCESS_DENIED rather than OK.
		return HSPLaunchingState.HSP_LAUNCHINGSTATE_ACCESS_DENIED;
	}

	/**
	 * <p>Returns max ranking size.</p>
	 * 
	 * <pre class="prettyprint">
     * prop.loadServiceProperties(new HSPLoadServicePropertiesCB(){
     *     public void onServicePropertiesLoad(HSPResult hspErr) {
     *          if(hspErr.isSuccess()) {
     *          	   int rankSize = prop.getMaxRankingSize();
     *          }
     *     }
     * });
     * </pre>
     * 
	 * @return The max ranking size
	 */
	public int getMaxRankingSize() {
		Log.d(TAG, "getMaxRankingSize()");
		
		// Delegates directly to the cache, so the value before loading depends on LncInfoManager's
		// default.
		return LncInfoManager.getMaxRankingSize();
	}

	/**
	 * HSP web page.
	 *
	 */
	public enum HSPWebName {
		/**
		 * Each constant's string is the exact key looked up in the launching info map; renaming a
		 * constant is safe, changing its string is not.
		 */
		HSP_WEBNAME_PRIVACY_URL("privacyUrl"),
		HSP_WEBNAME_TERMS_URL("termsUrl"),
		HSP_WEBNAME_SMART_TERMS_URL("smartTermsUrl"),
		HSP_WEBNAME_PERSONALINFO_COLLECTION("personalInfoCollectionUrl"),
		HSP_WEBNAME_KAKAO_PERSONALINFO_CONSIGNMENT("personalInfoConsignmentUrl"),
		HSP_WEBNAME_IXRORIO_PERSONALINFO_PROVIDING("ixrorioPersonalInfoProvidingUrl"),
		HSP_WEBNAME_PERSONALINFO_PROVIDING("personalInfoSupportsUrl"),
		HSP_WEBNAME_DOWNLOAD_URL("downloadUrl"),
		HSP_WEBNAME_SMS_CERT_HELP_URL("smsCertHelpUrl"),
		HSP_WEBNAME_FAQ_URL("faqUrl"),
		HSP_WEBNAME_PUNISH_INFO_URL("punishInfoUrl"),
		HSP_WEBNAME_MINI_BANNER_URL("miniBannerUrl"),
		HSP_CUSTOMER_CENTER_URL("customerCenterUrl"),
		HSP_WEBNAME_WEB_CS_URL("webCSUrl"),
		HSP_WEBNAME_GAME_REDIRECTION("gameRedirectionUrl"),
		HSP_WEBNAME_WEBUIBASE("webUiBase"),
		HSP_WEBNAME_MAINTENANCE_INFO_URL("maintenanceInfoUrl"),
		HSP_WEBNAME_TOAST_EVENT_URL("toastEventPageUrl"),
		HSP_WEBNAME_PROVIDING_PERSONAL_BI("personalBIProvidingUrl");
		
		private final String mName;
		
		private HSPWebName(String name) {
			mName = name;
		}
		
		private String getName() {
			return mName;
		}
	}//HSPWebName

	/**
	 * HSP server name.
	 * 
	 */
	public enum HSPServerName {
		/**
		 * These strings are the keys of the server info map and must match the server's spelling
		 * exactly, including case.
		 */
		HSP_SERVERNAME_NOTICE("NOTICE"),
		HSP_SERVERNAME_GAME_INDICATOR_BIP("GAME_INDICATOR_BIP"),
		HSP_SERVERNAME_MFS("MFS"),
		HSP_SERVERNAME_CS("CS"),
		HSP_SERVERNAME_IMAGE("IMAGE"),
		HSP_SERVERNAME_IMAGE_RESIZE("IMAGE_RESIZE"),
		HSP_SERVERNAME_GAME_PLUS("GAME_PLUS"),
		HSP_SERVERNAME_STABILITY_BIP("STABILITY_BIP"),
		HSP_SERVERNAME_SILOS("SILOS"),
		HSP_SERVERNAME_LOGIN("LOGIN"),
		HSP_SERVERNAME_GAMESVR("GAMESVR"),
		HSP_SERVERNAME_NOMAD("NOMAD"),
		HSP_SERVERNAME_RTA_BIP("RTA_BIP"),
		HSP_SERVERNAME_PHOTO("PHOTO"),
		HSP_SERVERNAME_LCS("LCS");
		private final String mName;

		private HSPServerName(String name) {
			mName = name;
		}

		private String getName() {
			return mName;
		}
	} // HSPServerName

	/**
	 * HSP LaunchState
	 * 
	 * <pre>
	 * brokerResult = 00 - Service is up and running properly.
	 * brokerResult = 01 - Broker code is outdated.
	 * brokerResult = 02 - App code is not matching for Get Started.
	 * brokerResult = 03 - New version of the app exists.
	 *						Alert user to upgrade (version matching fail).
	 * brokerResult = 04 - Ixrorio is in maintenance.
	 * brokerResult = 08 - Game service is in maintenance.
	 * brokerResult = 10 - There was failure in Ixrorio prior to allowing access to the game.
	 * brokerResult = 20 - There was failure in game resource update prior to allowing access to the game.
	 * brokerResult = 91 - Blocked devices.
	 * brokerResult = 92 - The device is not allowed for application usage.
	 * brokerResult = 98 - Not allow to serve for the service country and state.
	 * brokerResult = 99 - Internal error.
	 * brokerResult = 255 - Access Denied.
	 * </pre>
	 */
	public enum HSPLaunchingState {
		/**
		 * Service is up and running properly.
		 */
		HSP_LAUNCHINGSTATE_OK(0x00, 0),
		/**
		 * Broker code is outdated.
		 */
		HSP_LAUNCHINGSTATE_GAME_INFO_FAIL(0x01, 8193),
		/**
		 * App code is not matching for Get Started.
		 */
		HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL(0x02, 8194),
		/**
		 * New version of the app exists. Alert user to upgrade (version
		 * matching fail).
		 */
		HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST(0x03, 8195),
		/**
		 * Ixrorio is in maintenance.
		 */
		HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION(0x04, 8196),
		/**
		 * Game service is in maintenance.
		 */
		HSP_LAUNCHINGSTATE_GAME_INSPECTION(0x08, 8197),
		/**
		 * There was failure in Ixrorio prior to allowing access to the game.
		 */
		HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION(0x0a, 8198),
		/**
		 * There was failure in game resource update prior to allowing access to the game.
		 */
		HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL(0x14, 8201),
		/**
		 * Blocked devices.
		 */
		HSP_LAUNCHINGSTATE_BLOCKED_DEVICE(0x5b, 8199),
		/**
		 * The device is not allowed for application usage.
		 */
		HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE(0x5c, 8200),
		/**
		 * Not allow to serve for the service country and state.
		 */
		HSP_LAUNCHINGSTATE_SERVICE_CLOSED(0x62, 8204),
		/**
		 * Internal error.
		 */
		HSP_LAUNCHINGSTATE_INTERNAL_ERROR(0x63, 61441),
		/**
		 * Access Denied.
		 */
		HSP_LAUNCHINGSTATE_ACCESS_DENIED(0xff, 1);

		/**
		 * mCode is the broker result code compared in getLaunchingState; mResultCode is a separate
		 * platform result code, for example 8193 for GAME_INFO_FAIL.
		 */
		private final int mCode;
		private final int mResultCode;

		public final int getCode() {
			return mCode;
		}

		public int getResultCode() {
			return mResultCode;
		}

		private HSPLaunchingState(int code, int resultCode) {
			mCode = code;
			mResultCode = resultCode;
		}

		/**
		 * Prints the code as at least two decimal digits, so 0x0a shows as "10" and 0xff as "255",
		 * matching the brokerResult table above.
		 */
		@Override
		public String toString() {
			return String.format("%02d", mCode);
		}
	}// HSPLaunchingState

	/**
	 * LoadServiceProperties 콜백 인터페이스
	 */
	public interface HSPLoadServicePropertiesCB {
		/**
		 * HSPServiceProperties.loadServiceProperties() cores load the service properties from Ixrorio. The callback returns the result of loading.
		 * @param hspResult The callback's result.
		 */
		public void onServicePropertiesLoad(HSPResult hspResult);
	}
};
