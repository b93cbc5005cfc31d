package com.ixrorio.hsp;

import android.content.Context;

import com.ixrorio.hsp.util.Log;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The game's SDK settings, read once from the asset HSPConfiguration.xml, whose root element holds
 * one element per item, e.g. &lt;HSP_ADDRESS_LAUNCHING&gt;http://...&lt;/HSP_ADDRESS_LAUNCHING&gt;.
 */
public final class HSPConfiguration {
    private static final String TAG = "HSPConfiguration";
    private static final String CONFIGURATION_FILE = "HSPConfiguration.xml";

    private static HSPConfiguration sInstance;

    private final Map<String, String> mItems = new HashMap<String, String>();

    private HSPConfiguration(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIGURATION_FILE);
            // Any error, such as a missing asset or bad XML, is only logged. It leaves the map
            // empty or partial, so the getters return null or their defaults.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Only the root's element children count; text and comments between them are
                // skipped. When a name appears twice, the last one wins.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    mItems.put(node.getNodeName(), node.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + CONFIGURATION_FILE + ": " + e, e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * A null context returns the configuration read before, or null if none was read yet.
     */
    public static synchronized HSPConfiguration getInstance(Context context) {
        // The configuration is read once. Later contexts are ignored, and a failed read is not
        // retried because the instance still exists.
        if (sInstance == null && context != null) {
            sInstance = new HSPConfiguration(context);
        }
        return sInstance;
    }

    public String getConfigurationItem(String key) {
        return mItems.get(key);
    }

    public String getAddressLaunching() {
        return getConfigurationItem("HSP_ADDRESS_LAUNCHING");
    }

    public boolean isRealLaunchingZone() {
        // Compared without case; any other value, or no value, means not the REAL zone.
        return "REAL".equalsIgnoreCase(getConfigurationItem("HSP_LAUNCHING_ZONE"));
    }

    /** HIGH, MIDDLE, LOW or NONE. */
    public String getDebugLevel() {
        return getConfigurationItem("HSP_DEBUG_LEVEL");
    }

    public String getLogType() {
        String logType = getConfigurationItem("HSP_LOG_TYPE");
        // An empty string when the item is not set, never null.
        return logType != null ? logType : "";
    }

    public boolean isTLogHspLog() {
        return "true".equalsIgnoreCase(getConfigurationItem("HSP_TLOG_HSP_LOG"));
    }

    public String getTLogAppKey() {
        return getConfigurationItem("HSP_TLOG_APPKEY");
    }

    public String getTLogLevel() {
        return getConfigurationItem("HSP_TLOG_LEVEL");
    }

    /** The title bars' colour, such as "FF0000" or "#FF0000"; null when not set. */
    public String getTopbarColor() {
        return getConfigurationItem("HSP_TOPBAR_COLOR");
    }

    public String getTLogStabilityLogLevel() {
        return getConfigurationItem("HSP_TLOG_STABILITY_LOG_LEVEL");
    }

    /** The sender id of the game's push messages. */
    public String getFcmSenderId() {
        return getConfigurationItem("FCM_SENDER_ID");
    }

    /** The older name of the push sender id. */
    public String getGcmProjectNum() {
        return getConfigurationItem("GCM_PROJECT_NUM");
    }

    /**
     * The priority of push notifications, from -2 (min) to 2 (max); 0 (default) when not set or
     * not a number.
     */
    public int getPushNotificationPriority() {
        try {
            // Unset items also give 0, since parseInt(null) throws NumberFormatException. The
            // value is not clamped, so "5" returns 5.
            return Integer.parseInt(getConfigurationItem("PUSH_NOTIFICATION_PRIORITY"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
