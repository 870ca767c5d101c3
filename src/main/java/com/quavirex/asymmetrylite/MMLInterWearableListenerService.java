/*
 * Receives messages on the device and, for any sent to WearConfig.PATH, decodes the payload as a
 * DataMap and merges it into the stored config through WearConfig.pushConfig. The API client is
 * built on the first such message, reused afterwards and disconnected when the service is
 * destroyed.
 */
package com.quavirex.asymmetrylite;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

public class MMLInterWearableListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient apiClient;

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        if (!event.getPath().equals(WearConfig.PATH)) {
            return;
        }

        DataMap configData = DataMap.fromByteArray(event.getData());

        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(Wearable.API).build();
        }

        // blockingConnect waits up to 30 seconds on the calling thread; if it fails, an
        // asynchronous connect is started for later messages and this message's values are
        // dropped.
        if (!apiClient.isConnected()) {
            ConnectionResult connectionResult =
                    apiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (!connectionResult.isSuccess()) {
                apiClient.connect();
                return;
            }
        }

        WearConfig.pushConfig(apiClient, configData);

    }

    @Override
    public void onDestroy() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }
}
