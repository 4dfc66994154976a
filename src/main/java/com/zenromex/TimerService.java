package com.zenromex;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;

public class TimerService extends Service {

    private static final String TAG = "TimerService";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The upload's HTTP client refuses a request started on a thread without a Looper, so the
        // loop runs on the main Looper. It is not tied to the service lifecycle and keeps syncing
        // after stopSelf below.
        Log.d(TAG, "Iniciando Servicio ");
        // A new start replaces the loop of the one before, so that loops don't pile up.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Entro a sincronizar");
                    ConsumeJson consumeJson = new ConsumeJson();
                    consumeJson.setDatosServer();
                }
                catch(Exception e){
                    Log.d(TAG, String.valueOf(e.getMessage()));
                }
                // The interval is in minutes, e.g. 5 gives 300000 ms. The first sync
                // happens only after one full interval.
                handler.postDelayed(this, Contexto.usuario.getTiemposincronizacion()*60 * 1000);
            }
        }, Contexto.usuario.getTiemposincronizacion()*60 * 1000);
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
