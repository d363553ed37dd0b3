/*
 * Responds to an InstanceID token refresh by starting GcmRegistrationService, which fetches the
 * new token and registers it with the server.
 */
package com.ralratra.android.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GcmRegistrationService.class);
        startService(intent);
    }
}
