/* Stand-in for Google Play Services (not the real library): a service that receives messages while it runs. */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        DataLayer.of(this).services.add(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.of(this).services.remove(this);
        super.onDestroy();
    }

    public void onMessageReceived(MessageEvent event) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
