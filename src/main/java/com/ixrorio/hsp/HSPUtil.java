package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;

public final class HSPUtil {
    private HSPUtil() {
    }

    public static String getUniqueDeviceID() {
        return DeviceInfoUtil.getUdid(ResourceUtil.getContext());
    }

    public static String getHSPVersion() {
        return HSPVersion.getHSPVersion();
    }
}
