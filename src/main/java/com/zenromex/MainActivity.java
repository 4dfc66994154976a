/*
 * Main menu screen of the sales app. On creation it checks company authorization, fills the header
 * from the Contexto session, registers for GCM push and can start TimerService. Its navigation
 * drawer launches every other screen. Uploads and downloads go through ConsumeJson under a
 * progress dialog kept in the static progress field. Detener and showProgressDialog(false, ...)
 * close that dialog, reset the Contexto sync flags to -1 and report through the static contexto
 * reference, so both expect onCreate to have run first. Pending order and payment counts are
 * re-read on resume and after an upload, and leaving the app always goes through a confirmation
 * dialog.
 */
package com.zenromex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.UtilNetwork;
import com.zenromex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is its own drawer listener, so every drawer item tap arrives in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private TextView   txtRuc;
    private TextView txtEmpresa;
    private TextView txtVendedor;
    private TextView txtPendientes;
    /**
     * Set in onCreate and used as the Context for alerts raised from the static and shared
     * teardown code, so it refers to the most recently created instance.
     */
    static MainActivity contexto;
    /**
     * Shared by every upload or download started from this screen. Each new dialog overwrites it,
     * so only the latest one is dismissed by Detener or showProgressDialog(false, ...).
     */
    public   static ProgressDialog progress;
    /**
     * Set to true by the Cancelar button of the download dialog; nothing in this class sets it
     * back to false.
     */
    boolean           isCanceled=false;

    /**
     * Ends an operation shown under progress: dismisses it, resets all seven Contexto sync flags
     * to -1 and shows respuesta in an alert on contexto. Any exception, such as progress still
     * being null, is swallowed, so the call never throws.
     */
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
        }catch (Exception err){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ConsumeJson consumeJson = new ConsumeJson();
        // Contexto.autorizado is read right after this call returns; a value of 0 shows a notice
        // and closes the screen.
        consumeJson.verificarAcceso(this);
        if (Contexto.autorizado==0){
            Utils.alert(this, "Empresa no autorizada para usar el sistema");
            finish();
        }
        // Assigned before the button and drawer listeners are wired, so any sync they start can
        // report back through contexto.
        contexto = this;
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Indeterminate and cancelable, so the user can dismiss the dialog with back.
                progress= ProgressDialog.show(MainActivity.this,"Subiendo datos", "espere....", true, true);
                ConsumeJson consumeJson = new ConsumeJson();
                consumeJson.setDatosServer();

            }

        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle keeps the toolbar icon in step with the drawer; syncState draws its initial
        // state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A missing session object (parametro or usuario) throws inside this block and sends the
        // user back to LoginActivity.
        try {

            toolbar.setSubtitle(getString(R.string.app_name_version));
            obtenerCampos();
            // The token is fetched off the main thread by GCMToken, and only when Play Services is
            // available; otherwise this screen does not register the device for push.
            if(Utils.CheckPlayServices(this)) {
                new GCMToken().execute("");
            }
            // TimerService is started only when getSincronizalinea() is exactly 1.
            if (Contexto.usuario.getSincronizalinea()==1) {
                Intent service = new Intent(this, TimerService.class);
                startService(service);
                Log.d("TimerService", "Activación de servicio TimerServices()");
            }

        }catch (Exception err){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            toolbar.setSubtitle("Ocurrio un error favor reinicie el aplicativo");
            finish();
        }
    }

    /**
     * Binds the header views and fills them from Contexto.parametro and Contexto.usuario.
     * txtPendientes is only bound here; onResume fills it later.
     */
    private void obtenerCampos() {
        txtRuc=(TextView)findViewById(R.id.txtRuc);
        txtEmpresa=(TextView)findViewById(R.id.txtEmpresa);
        txtVendedor=(TextView)findViewById(R.id.txtVendedor);
        txtPendientes=(TextView)findViewById(R.id.txtPendientes);
        txtRuc.setText(Contexto.parametro.getRuc());
        txtEmpresa.setText(Contexto.usuario.getNombrempresa());
        txtVendedor.setText(Contexto.usuario.getName());
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            // The counts are stored in Contexto as well as displayed, so the shared values are
            // refreshed whenever this screen returns to the foreground. For example, 2 orders and
            // 0 payments give "Pendientes de Envio: Pedidos:2  , Cobros:0", and both zero clears
            // the text.
            Contexto.PedidosSincronizar= DataAccessObject.getPedidosPendientes();
            Contexto.CobrosSincronizar = DataAccessObject.getCobrosPendientes();
            if (Contexto.PedidosSincronizar > 0 || Contexto.CobrosSincronizar > 0) {
                txtPendientes.setText("Pendientes de Envio: Pedidos:"+Contexto.PedidosSincronizar+"  , Cobros:"+Contexto.CobrosSincronizar);
            } else {
                txtPendientes.setText("");
            }
        }catch (Exception err){
            // A database error hides the line instead of showing old counts.
            txtPendientes.setText("");
        }



    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean manejado=true;
        // A repeat count of 0 ignores auto-repeated events from a held key, so one press opens one
        // set of dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //Verificar pendientes de pedidos y cobros
            if (DataAccessObject.getPedidosPendientes() > 0 || DataAccessObject.getCobrosPendientes() > 0) {
                // When data is pending, this notice appears in addition to the confirmation dialog
                // opened next.
                Utils.alert(this, "Tiene información pendiente de sincronizar");
            }

            // The two texts differ only in warning about unsent data; in both cases the app closes
            // only if the user picks yes.
            if (DataAccessObject.getCobrosPendientes() > 0 || DataAccessObject.getPedidosPendientes() > 0) {
                confirmarCerrarAplicacion(getString(R.string.confirmacion_salir_pendientes), getString(R.string.salir));
            } else {
                confirmarCerrarAplicacion(getString(R.string.confirmacion_salir), getString(R.string.salir));
            }

        } else {

            // A first back release is consumed here with true, so the framework's own back
            // handling for that key-up does not run; other keys follow the default.
            manejado= super.onKeyUp(keyCode, event);
        }
        return  manejado;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }
    /**
     * With aviso true this shows the download dialog; with aviso false it tears the dialog down
     * exactly as Detener does. estado and respuesta matter only in the false case.
     */
    public void showProgressDialog(boolean aviso,  int estado, String respuesta){

        if (aviso) {
            progress = new ProgressDialog(this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setTitle("Bajando Datos");
            progress.setMessage("Favor espere.........");
            progress.setIndeterminate(false);
            // Back and outside touches cannot close this dialog; the Cancelar button is the only
            // way for the user to dismiss it.
            progress.setCancelable(false);
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress.dismiss(); //Remove it from screen when cancel button is pressed
                    isCanceled = true;

                }
            });
            progress.setMax(100);
            progress.show();
        }else{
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

        }
    }
    /**
     * Asks before downloading. Only SI opens the "Bajando Datos" dialog and calls getDatosServer,
     * and the box itself cannot be dismissed without a choice.
     */
    public void ConfirmarAccion(String mensaje, String titulo) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);

        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);

        confirmBox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Order matters: progress must hold the new dialog before the download starts,
                // because the teardown code dismisses whatever progress holds.
                showProgressDialog(true, 1, "");
                ConsumeJson consumeJson = new ConsumeJson();
                consumeJson.getDatosServer();
                dialog.cancel();
            }
        });


        /**
         * Evento No de Confirmacion
         */
        confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert = confirmBox.create();
        alert.setTitle(titulo);
        alert.setIcon(R.mipmap.ic_launcher);
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // While the company is unauthorized, every item only shows this alert and the drawer stays
        // open, because closing it happens in the else branch.
        if (Contexto.autorizado==0){
            Utils.alert(this, "Empresa no autorizada para usar el sistema");
        }else{
            // Handle navigation view item clicks here.
            int id = item.getItemId();

            if (id == R.id.mnuactualizar) {

                try {
                    // Refresh is offered only on a fast connection. The prompt includes the last
                    // sync time when DataAccessObject returns a non-empty one.
                    if (UtilNetwork.isConnectedFast(getBaseContext())) {

                        String mensaje;
                        String sincronizacion = DataAccessObject.getUltimaSincronizacion();
                        if (sincronizacion.length() > 0) {
                            mensaje = "Ud sincronizó por última vez el " + sincronizacion + " Desea continuar?";
                        } else {
                            mensaje = " Desea continuar?";
                        }
                        ConfirmarAccion(mensaje, "Confirmar Actualización");
                    } else {
                        Utils.alert(this, "La conexion es lenta o no existe conexion, por favor revise o use wi-fi");
                    }
                }catch(Exception err1){

                };

            } else if (id == R.id.mnucargar) {
                // This is the same upload as the floating button, but the pending counts are
                // re-read as soon as setDatosServer returns.
                progress= ProgressDialog.show(MainActivity.this,"Subiendo datos", "espere....", true, true);
                try {

                    ConsumeJson consumeJson = new ConsumeJson();
                    consumeJson.setDatosServer();
                    try {
                        Contexto.PedidosSincronizar = DataAccessObject.getPedidosPendientes();
                        Contexto.CobrosSincronizar = DataAccessObject.getCobrosPendientes();
                        if (Contexto.PedidosSincronizar > 0 || Contexto.CobrosSincronizar > 0) {
                            txtPendientes.setText("Pendientes de Envio: Pedidos:" + Contexto.PedidosSincronizar + "  , Cobros:" + Contexto.CobrosSincronizar);
                        } else {
                            txtPendientes.setText("");
                        }
                    } catch (Exception err12) {
                        txtPendientes.setText("");
                    }
                }catch (Exception err){
                    Utils.alert(this, "No se ha sincronizado la información correctamente, favor reintente");
                }


            } else if (id == R.id.mnuhacerpedidos) {
                try {
                    // Static flags on other screens are assigned before startActivity, so they
                    // already hold the new value when the started activity is created.
                    Contexto.IngresadesdeRuta=0;
                    Intent intent = new Intent(this, SelectClientActivity.class);
                    startActivity(intent);

                }catch (Exception ex)
                {

                }
            } else if (id == R.id.mnucrearcliente) {
                try {
                    Contexto.IngresadesdeRuta=0;
                    CrearCliente.edicion = 0;
                    Intent intent = new Intent(this, ListaClientes.class);
                    startActivity(intent);

                }catch (Exception ex)
                {

                }
            } else if (id == R.id.mnuCierreCaja) {
                try {

                    Intent intent = new Intent(this, PreCierreCaja.class);
                    startActivity(intent);

                }catch (Exception ex)
                {

                }
            } else if (id == R.id.mnuseleccionarruta) {
                try {
                    SeleccionarRutaMap.TipoVista=1;
                    Intent intent = new Intent(this, SeleccionarRutaMap.class);
                    startActivity(intent);

                }catch (Exception ex)
                {

                }
            }else if (id == R.id.mnuseleccionarruta1) {
                try {
                    SeleccionarRutaMap.TipoVista=1;     // Crear Pedido
                    Intent intent = new Intent(this, SeleccionarRutaMap.class);
                    startActivity(intent);

                }catch (Exception ex)
                {

                }
            }else if (id == R.id.mnuseleccionarvisita) {
                try {
                    SeleccionarRutaMap.TipoVista=2;         // Hacer el checking
                    Intent intent = new Intent(this, SeleccionarRutaMap.class);
                    startActivity(intent);

                }catch (Exception ex)
                {

                }
            } else if (id == R.id.mnuterminar) {
                try{
                    // Unlike the back key, this exit does not check for pending data and always
                    // uses the plain confirmation text.
                    confirmarCerrarAplicacion(getString(R.string.confirmacion_salir), getString(R.string.salir));
                }catch (Exception ex1){}
            } else if ( id == R.id.mnuListaPrecios) {
                try{
                    Intent intent = new Intent(this, ReporteItems.class);
                    startActivity(intent);
                }catch (Exception ex){}

            } else if (id == R.id.mnuListaPreciosUtilidad) {
                try{
                    Intent intent = new Intent(this, ListaPreciosPlatife.class);
                    startActivity(intent);
                }catch (Exception ex){}

            } else if (id == R.id.mnuListaPedidos) {
                try{
                    Intent intent = new Intent(this, ReportePedidos.class);
                    startActivity(intent);
                }catch (Exception ex){}

            } else if (id == R.id.mnuListaVisitas) {
                try{

                    Intent intent = new Intent(this, ReporteVisitas.class);
                    startActivity(intent);

                }catch (Exception ex)
                {

                }
            } else if (id == R.id.mnuListaCobros) {
                try{
                    Intent intent = new Intent(this, ReporteCobros.class);
                    startActivity(intent);
                }catch (Exception ex){}

            } else if (id == R.id.mnuListaPromociones) {
                try{
                    Intent intent = new Intent(this, ReportePromociones.class);
                    startActivity(intent);
                }catch (Exception ex){}
            } else if (id == R.id.mnusupervision) {
                try{
                    Intent intent = new Intent(this, SupervisorActivity.class);
                    startActivity(intent);
                }catch (Exception ex){}
            } else if (id == R.id.mnuBackup) {
                try {
                    // backupdDatabase reports success only through its return value; errors inside
                    // it are logged, not thrown.
                    if (backupdDatabase())
                        Utils.alert(this, "Backup completado correctamente");
                    else
                        Utils.alert(this, "No se pudo completar el backup");
                }catch (Exception err){

                }
            }


            // Close drawer

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Runs after every handled item, so the drawer closes even when the chosen action
            // failed silently.
            drawer.closeDrawer(GravityCompat.START);
        }
        // Always returns true, so the tapped item is marked as selected even when the company is
        // unauthorized.
        return true;
    }

    // True only when the copy was written.
    public boolean backupdDatabase(){
        try {
            // Copies the app's zenromex database file to the root of external storage as a plain
            // byte copy.
            File sd = Environment.getExternalStorageDirectory();
            String sourceDBName = "zenromex";
            String targetDBName = "zenromex";
            // If external storage is not writable, nothing is copied and the method falls through
            // to false.
            if (sd.canWrite()) {
                Date now = new Date();
                java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm");
                // The file name is zenromex, a timestamp to the minute and .db. Two backups in the
                // same minute therefore write the same file, and the later one replaces the
                // earlier.
                String backupDBPath = targetDBName+dateFormat.format(now)+".db" ;

                File currentDB = getDatabasePath(sourceDBName);
                File backupDB = new File(sd, backupDBPath);

                Log.i("backup", "backupDB="+backupDB.getAbsolutePath());
                Log.i("backup", "sourceDB="+currentDB.getAbsolutePath());

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Copies src.size() bytes into the new file starting at position 0.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                return true;
            }
        } catch (Exception e) {
            Log.i("Backup", e.toString());

        }
        return false;
    }
    /**
     * Generic exit prompt: SI finishes this activity and No only closes the box.
     * setCancelable(false) forces one of the two choices.
     */
    private void confirmarCerrarAplicacion(String mensaje, String titulo){
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);
        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){

                finish();
                dialog.cancel();
            }
        });

        confirmBox.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){

                dialog.cancel();
            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    /**
     * Fetches the GCM registration token off the main thread, then hands the result to
     * ConsumeJson.registraPda on the main thread.
     */
    private class GCMToken extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            String Resultado;
            try {
                Resultado = Utils.ObtenerRegistrationTokenEnGcm(getApplicationContext());
            } catch (Exception err) {
                // On failure, the exception message is returned in place of a token and is still
                // passed to registraPda.
                Resultado = err.getMessage();
            }
            return Resultado;
        }

        @Override
        protected void onPostExecute(String Resultado) {

            Log.i("gcm", "Token GCM recibido");
            ConsumeJson consumeJson = new ConsumeJson();
            consumeJson.registraPda(Resultado,getApplicationContext());
        }


    }
}
