// Stand-in for Google Play services' InstanceIDListenerService (play-services-iid, not served):
// starting the service is how a token refresh is delivered; it calls onTokenRefresh().
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start calls this here, while the real service checks the Intent's action.
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
