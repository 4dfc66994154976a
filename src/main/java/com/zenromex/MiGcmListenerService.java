/*
 * Receives GCM push messages and routes them by the tipo field. Tipo CMD is handled as a command
 * named by message; anything else becomes a system notification that opens MainActivity. The only
 * command acted on is DOWNLOAD. On a fast connection it starts ConsumeJson.getDatosServer directly
 * from the service, with no user prompt.
 */
package com.zenromex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.zenromex.db.DataAccessObject;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.UtilNetwork;

public class MiGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        // compareTo returns 0 only when tipo is exactly CMD, so the match is case-sensitive.
        if (data.getString("tipo").compareTo("CMD")==0){

            executeCMD(data);

        } else {
            MostrarNotification(data);
        }
    }
    public void executeCMD(Bundle data) {

        switch (data.getString("message")){
            case "DOWNLOAD": //DescargarDatos
                if (UtilNetwork.isConnectedFast(getBaseContext())) {

                    String mensaje;
                    // mensaje is built the same way as in MainActivity's refresh item before being
                    // handed to ConfirmarAccion.
                    String sincronizacion = DataAccessObject.getUltimaSincronizacion();
                    if (sincronizacion.length() > 0) {
                        mensaje = "Ud sincronizó por última vez el " + sincronizacion + " Desea continuar?";
                    } else {
                        mensaje = " Desea continuar?";
                    }
                    ConfirmarAccion(mensaje, "Confirmar Actualización");

                }
                break;

            case "UPLOAD":
                break;
            case "LOCATION":
                break;
            case "LOOK":
                break;
        }


    };

    /**
     * No dialog can be shown from this service; the download starts as soon as this method is
     * called.
     */
    public void ConfirmarAccion(String mensaje, String titulo) {

            ConsumeJson consumeJson = new ConsumeJson();
            consumeJson.getDatosServer();

    }

    /**
     * Builds a tap-to-open notification from the title, message and tickerText extras, with the
     * default notification sound.
     */
    private void MostrarNotification(Bundle data) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward by clearing the
        // activities above it, rather than another one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once; setAutoCancel removes the
        // notification when it is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ghost_pedido)
                .setColor(Color.WHITE)
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("message"))
                .setAutoCancel(true)
                .setTicker(data.getString("tickerText"))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 means each new message replaces the notification still showing instead of
        // adding another.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }
}
