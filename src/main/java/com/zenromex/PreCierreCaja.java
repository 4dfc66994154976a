/*
 * Gate before cash closing: the close button is enabled only when DataAccessObject reports no
 * pending orders; otherwise only the sync button is. Sincronizar uploads through
 * ConsumeJson.setDatosServer under a progress dialog. The static Detener closes that dialog, shows
 * the result and re-runs the check, so the buttons update after an upload. The views and the
 * activity sit in static fields because the static methods need them, and onCreate must set them
 * first.
 */
package com.zenromex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zenromex.db.DataAccessObject;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

public class PreCierreCaja extends AppCompatActivity {

    static PreCierreCaja contexto;
    public   static ProgressDialog progress;
    private static Button btnSincronizar;
    private static Button btnCierreCaja;


    /**
     * Only pending orders are counted; pending payments do not affect the buttons. For example, 3
     * pending orders enable Sincronizar and disable the close button, while 0 does the reverse.
     */
    private static void validarEstadoSincronizado(){
        Contexto.PedidosSincronizar = DataAccessObject.getPedidosPendientes();
        if (Contexto.PedidosSincronizar>0){
            btnSincronizar.setEnabled(true);
            btnCierreCaja.setEnabled(false);
        }else{
            btnSincronizar.setEnabled(false);
            btnCierreCaja.setEnabled(true);
        }
    }
    public static void Detener(int estado, String respuesta) {
        try{
            progress.dismiss();
            Contexto.syncrecaudaciones = -1;
            Contexto.syncpedidos = -1;
            Contexto.synccatalogo = -1;
            Contexto.synccliente = -1;
            Contexto.synccxc = -1;
            Contexto.syncitem = -1;
            Contexto.syncvisitas = -1;

            if (estado == 0) {
                Utils.alert(contexto, respuesta);
            } else {
                Utils.alert(contexto, respuesta);
            }
            // The re-check runs after the alert, so the buttons reflect what is still pending once
            // the upload has ended.
            validarEstadoSincronizado();
        }catch (Exception err){

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_cierre_caja);
        try {
            contexto = this;
            ObtenerCampos();
            // Any failure while binding or counting leaves both buttons in their layout state.
            validarEstadoSincronizado();
        }catch(Exception err1){

        }

        btnCierreCaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(PreCierreCaja.this, CierreCaja.class);
                    startActivity(intent);
                } catch(Exception err1){

                }
            }
        });
        btnSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sincronizar();
            }
        });
    }



    private void ObtenerCampos(){
        btnSincronizar = (Button) findViewById(R.id.btnSincronizar);
        btnCierreCaja = (Button) findViewById(R.id.btnCierreCaja);

    }

    private void Sincronizar(){
        // Indeterminate and cancelable, and stored in the static progress field that Detener
        // dismisses.
        progress = ProgressDialog.show(
                this
                ,"Subiendo datos"
                ,"espere...."
                , true
                , true
        );
        try {

            ConsumeJson consumeJson = new ConsumeJson();
            consumeJson.setDatosServer();
        } catch (Exception err) {
            Utils.alert(this, "No se ha sincronizado la información correctamente, favor reintente");
        }



    }}
