/*
 * Re-registers the device whenever GCM rotates its token. onTokenRefresh starts a background task
 * that fetches the new registration token and passes it to ConsumeJson.registraPda on the main
 * thread.
 */
package com.zenromex;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Utils;

public class MiInstanceIDListenerService extends InstanceIDListenerService {


    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {

        RegitroGcmcAsyncTask regitroGcmcAsyncTask = new RegitroGcmcAsyncTask();
        regitroGcmcAsyncTask.execute();


    }

    private class RegitroGcmcAsyncTask extends AsyncTask<String,String,String>{


        @Override
        protected String doInBackground(String... params) {
            String resulatado;
            try {
                resulatado = Utils.ObtenerRegistrationTokenEnGcm(getApplicationContext());
            }catch (Exception ex){
                // No token: onPostExecute registers nothing.
                resulatado = null;
            }
            return resulatado;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Shows the first progress value as a short toast on the main thread.
            Toast.makeText(getApplicationContext(),values[0], Toast.LENGTH_SHORT).show();


        }

        @Override
        protected void onPostExecute(String resultado) {
            // instanceof is false for null, so this works as the null check that skips
            // registration.
            if (resultado instanceof String){
                ConsumeJson consumeJson =new ConsumeJson();
                consumeJson.registraPda(resultado,getApplicationContext());
            }
        }
    }
}
