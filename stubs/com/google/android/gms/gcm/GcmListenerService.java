// Stand-in for Google Play services' GcmListenerService (play-services-gcm, not served): a push
// message is delivered by starting the service with the message's fields as the Intent's extras
// ("from" is the sender); they reach onMessageReceived(from, data).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Called on the main thread for any Intent, unlike the real service, which calls it on a
        // background thread.
        onMessageReceived(data.getString("from"), data);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
