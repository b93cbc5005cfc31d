/*
 * DEFAULT_CHANNEL is null; startRegister uses it when the caller gives no channel.
 */
package com.pridalio.android.pushsdk;

final class PushConstants {
    /******************
     * Constants
     */
    static final String DEFAULT_CHANNEL = null;
}
