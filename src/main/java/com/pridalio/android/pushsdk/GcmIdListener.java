/*
 * Forwards each instance-ID token refresh to TokenRefresher.refresh with this service as context.
 */
package com.pridalio.android.pushsdk;

import com.google.android.gms.iid.InstanceIDListenerService;

class GcmIdListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        TokenRefresher.refresh(this);
    }
}
