/*
 * Fetches a GCM registration token for the sender id held in resources and sends it to the server
 * through PactRequestManager.registerDevice. This runs on the IntentService worker thread, because
 * getToken blocks. The reply arrives in RegistrationCallback, which validates it. It writes the
 * returned device id to PreferencesModel only while the stored id is still -1, so later token
 * refreshes keep the first id.
 */
package com.ralratra.android.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ralratra.android.R;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

import java.io.IOException;

public class GcmRegistrationService extends IntentService {

    /**
     * No-argument constructor that the platform uses to create the service; the string only names
     * the worker thread.
     */
    public GcmRegistrationService() {
        super("MyInstanceIDListenerService");
    }

    public GcmRegistrationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            PactRequestManager mPactRequestManager = new PactRequestManager(this);
            mPactRequestManager.registerDevice(token, new RegistrationCallback());
        }
        catch (IOException e) {
            // Nothing is retried, and the device stays unregistered until the service is started
            // again, for example by the next token refresh.
            e.printStackTrace();
        }
    }

    private class RegistrationCallback extends PactCallback {

        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            // This callback is only handed to registerDevice, so the payload is expected to be a
            // Device.
            PactResponse.Device device = (PactResponse.Device) json;
            handleDevice(url, device, status);
        }

        public void handleDevice(String url, PactResponse.Device pactDevice, AjaxStatus status) {
            super.callback(url, pactDevice, status);
            PactResponseValidator validator = new PactResponseValidator(GcmRegistrationService.this);
            boolean valid = validator.validateSafely(pactDevice, status, null);
            if (valid) {
                PreferencesModel preferencesModel = PreferencesModel.getInstance(GcmRegistrationService.this);
                // Only store the returned device id if none is stored yet
                if (preferencesModel.getDeviceID() == -1) {
                    // -1 is the "not yet stored" value that getDeviceID returns here.
                    preferencesModel.setDeviceID((int) pactDevice.getDeviceId());
                    preferencesModel.commit();
                }
            }
        }
    }
}
