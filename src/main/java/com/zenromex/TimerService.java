package com.zenromex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;

public class TimerService extends Service {

    private static final String TAG = "TimerService";
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The plain thread is not tied to the service lifecycle, so it keeps syncing after
        // stopSelf below. Only an interrupt ends it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Iniciando Servicio ");
                try {
                    while(true) {
                        // The interval is in minutes, e.g. 5 gives 300000 ms. The first sync
                        // happens only after one full interval.
                        Thread.sleep(Contexto.usuario.getTiemposincronizacion()*60 * 1000);
                        try {
                            Log.d(TAG, "Entro a sincronizar");
                            ConsumeJson consumeJson = new ConsumeJson();
                            consumeJson.setDatosServer();
                        }
                        catch(Exception e){
                            Log.d(TAG, e.getMessage());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }).start();
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
