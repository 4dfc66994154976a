/*
 * Shows the login form and opens MainActivity once DataAccessObject.getLogin answers "ok"; any
 * other answer, or an exception's message, is shown in an alert. onCreate needs Contexto.parametro
 * and hands over to the settings screen when it is missing. Ingresar, DescargarUsuarios and
 * Configurar take a View, the signature a layout click handler needs. DescargarUsuarios starts the
 * catalogue download and then checks every 500 ms for its answer, sharing the static
 * MainActivity.progress dialog with ConsumeJson.
 */
package com.zenromex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zenromex.db.DataAccessObject;
import com.zenromex.db.Mensajes;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

public class LoginActivity extends AppCompatActivity {

    private EditText txtLogin;
    private EditText txtClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The settings screen is the one that opens the database and loads the settings: without
        // them (the process was restarted on this screen) it goes there first, and it comes back.
        if (Contexto.parametro == null) {
            startActivity(new Intent(this, ConfiguracionActivity.class));
            finish();
            return;
        }
        // Runs only when the settings exist; the early return above leaves the fields unset on a
        // screen that is already finishing.
        ObtenerCampos();
    }

    private void ObtenerCampos(){
        txtLogin=(EditText)this.findViewById(R.id.txtLogin);
        txtClave=(EditText)this.findViewById(R.id.txtClave);
    }

    /**
     * Only an exact "ok" opens MainActivity; finish() takes the login screen off the back stack,
     * so Back from the main screen does not return here.
     */
    public void Ingresar(View v){
        String respuesta;
        try {
            respuesta = DataAccessObject.getLogin(txtLogin.getText().toString(), txtClave.getText().toString());
        } catch (Exception err) {
            // The exception's message becomes the alert text, so a null message shows as "Error al
            // ingresar: null".
            respuesta = "Error al ingresar: " + err.getMessage();
        }
        if (respuesta.compareTo("ok") == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Utils.alert(this, respuesta);
        }
    }

    /**
     * Downloads the catalogues, which bring the users (table USUARIO), through ConsumeJson.getData.
     * getData needs MainActivity.progress; it fills the Mensajes it returns once the server answered
     * (a failure also dismisses the progress through MainActivity.Detener), and this screen shows
     * that message.
     */
    public void DescargarUsuarios(View v){
        RequestParams params = new RequestParams();
        params.add("ruc", Contexto.parametro.getRuc());
        // Kept in the static MainActivity.progress because getData reads it from there; the last
        // true makes it cancelable, and a cancel ends the polling below.
        MainActivity.progress = ProgressDialog.show(LoginActivity.this, getString(R.string.login_descargando), "espere....", true, true);
        try {
            final Mensajes respuesta = new ConsumeJson().getData("catalogo", params, "");
            final Handler handler = new Handler();
            // Polls every 500 ms: a non-null message ends the wait with an alert, a null one
            // re-posts the check while the dialog still shows, so a dismissed or cancelled dialog
            // ends the loop with no alert.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (respuesta.getMensaje() != null) {
                        // Not yet counted as a full download's catalogues: that download waits for its own.
                        Contexto.synccatalogo = -1;
                        MainActivity.progress.dismiss();
                        Utils.alert(LoginActivity.this, respuesta.getMensaje());
                    } else if (MainActivity.progress.isShowing()) {
                        handler.postDelayed(this, 500);
                    }
                }
            }, 500);
        } catch (Exception err) {
            MainActivity.progress.dismiss();
            Utils.alert(this, "Error al descargar usuarios");
        }
    }

    public void Configurar(View v){
        // llamdaconfiguracion = 1 keeps the settings screen from forwarding straight back here.
        Contexto.llamdaconfiguracion = 1;
        Intent intent = new Intent(this, ConfiguracionActivity.class);
        startActivity(intent);
        finish();
    }
}
