/*
 * Setup screen that stores connection parameters (ruc, bodega, url, usuario, an idc number and a
 * print flag) in two places: a PARAMETROS table through DataAccessObject and a pipe-separated text
 * file at the root of external storage. On create it requests runtime permissions, gives
 * DataAccessObject its context, then reads the file into Contexto.parametro and the fields. When a
 * saved ruc exists and Contexto.llamdaconfiguracion is not 1, it closes itself and opens
 * LoginActivity, so an already configured device skips this screen. Saving rewrites both the table
 * and the file, then reloads and closes.
 */
package com.zenromex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Parametros;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ConfiguracionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private EditText txtRuc;
    private EditText txtUsuario;
    private EditText txtBodega;
    private EditText txtDemo;
    private CheckBox chkImprimir;
    /**
     * Static, so other screens can reach the URL field; URLVisible decides whether it is shown.
     */
    public static EditText txtUrl;
    public static boolean URLVisible=false;
    private ImageButton btnGrabar;
    /**
     * Overwrites the file with one line of six '|'-separated fields in the fixed order ruc,
     * bodega, url, usuario, idc, imprimir; getPreferences reads them back by position, so both
     * methods must keep that order. Write errors are only logged.
     */
    public static void GrabarPreferencias( String ruc,String bodega,String url,String usuario,String idc,String imprimir){
        String nomarchivo="tecsicompreferences.config";
        String contenido=ruc + "|" + bodega + "|" + url +"|"+ usuario+"|"+idc+"|"+imprimir;
        Log.i("GrabarPreferencias",contenido);
        try{
            File tarjeta = Environment.getExternalStorageDirectory();
            File file = new File(tarjeta.getAbsolutePath(), nomarchivo);
            OutputStreamWriter osw =new OutputStreamWriter(new FileOutputStream(file));
            osw.write(contenido);
            osw.flush();
            osw.close();
        } catch (Exception err) {
            Log.i("GrabarPreferencias",err.getMessage().toString());
        }
    }

    private void ObtenerCampos(){
        txtRuc=(EditText)this.findViewById(R.id.txtRuc);
        txtUsuario=(EditText)this.findViewById(R.id.txtUsuario);
        txtBodega=(EditText)this.findViewById(R.id.txtBodega);
        txtUrl=(EditText)this.findViewById(R.id.txtUrl);
        btnGrabar=(ImageButton)this.findViewById(R.id.btnGrabar);
        chkImprimir=(CheckBox)this.findViewById(R.id.chkImpresion);
        txtDemo=(EditText)this.findViewById(R.id.txtDemo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
        try {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.CAMERA
                    , Manifest.permission.SEND_SMS
                    , Manifest.permission.INTERNET
                    , Manifest.permission.WAKE_LOCK
                    , Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.BLUETOOTH
                    , Manifest.permission.BLUETOOTH_ADMIN
                    , Manifest.permission.ACCESS_NETWORK_STATE
                    , Manifest.permission.CALL_PHONE};
            // Request code 123; the system's answer comes back through onRequestPermissionsResult
            // to EasyPermissions.
            EasyPermissions.requestPermissions(this, "Para el funcionamiento correcto desea otorgar permisos de aplicación?", 123, perms);
            // Set before alterTable and any other database access from this screen.
            DataAccessObject.contexto = getBaseContext();
            ObtenerCampos();
            getParametros();
            DataAccessObject.alterTable();
            if (URLVisible == true)
                txtUrl.setVisibility(View.VISIBLE);
            else
                txtUrl.setVisibility(View.GONE);
        }catch (Exception errPMS){}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // PermissionCallbacks methods
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Any denied permission closes the screen.
        Utils.alert(this, "La aplicación sin permisos no puede funcionar");
        finish();
    }


    public void setParametros(View v){
        ContentValues cv = new ContentValues();
        cv.put("URL", txtUrl.getText().toString());
        cv.put("RUC", txtRuc.getText().toString());
        cv.put("USUARIO", txtUsuario.getText().toString());
        cv.put("BODEGA", txtBodega.getText().toString());
        // The table keeps a single row: old rows are deleted before the new one is inserted. idc
        // and the print flag are written only to the file.
        DataAccessObject.deleteDatos("PARAMETROS");
        DataAccessObject.setDatos("PARAMETROS",cv);
        // idc comes from Contexto, not from a field; the checkbox is saved as "1" or "0".
        GrabarPreferencias(txtRuc.getText().toString(),txtBodega.getText().toString(),txtUrl.getText().toString(),txtUsuario.getText().toString(),String.valueOf(Contexto.idc),chkImprimir.isChecked() ? "1":"0");
        // Reloading applies the same rule as onCreate: with a non-empty ruc and
        // llamdaconfiguracion not 1, it opens LoginActivity.
        getParametros();
        if (URLVisible==false){
            txtUrl.setVisibility(View.GONE);
            finish();
        }else{
            finish();
        }
    }

    public Parametros getPreferences() {
        // Leer los parametros del archivo de preferencias
        Parametros parametros = new Parametros();
        String nomarchivo="tecsicompreferences.config";
        String todo;
        File tarjeta = Environment.getExternalStorageDirectory();
        File file = new File(tarjeta.getAbsolutePath(), nomarchivo);
        try {
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader archivo =new InputStreamReader(fIn);
            BufferedReader br = new BufferedReader(archivo);
            // Lines are joined without separators, so a value split across lines is rejoined into
            // one line.
            String linea = br.readLine();
            todo = "";
            while(linea != null){
                todo = todo + linea ;
                linea = br.readLine();
            }
            br.close();
            archivo.close();

            // split drops trailing empty fields; for example, "r|b|u|us||" gives four items, so
            // the inner catch shows an alert but keeps the first four values. Fewer than four
            // items throws into the outer catch.
            String[] param = todo.split("\\|");
            parametros.setRuc(param[0]);
            parametros.setBodega(param[1]);
            parametros.setUrl(param[2]);
            parametros.setUsuario(param[3]);
            try{
                Contexto.idc = Integer.parseInt(param[4].toString());
                parametros.setImprimir(Integer.parseInt(param[5].toString()));
            }catch(Exception err){
                Utils.alert(this,err.getMessage());
            }
        } catch (Exception error) {
        }
        // When the file is missing or unreadable, the outer catch is silent and parametros is
        // returned as newly constructed.
        Log.i("getPreferencias",parametros.getRuc()+ "|" + parametros.getBodega() + "|" + parametros.getUrl() + "|" + parametros.getUsuario()+ "|" + Contexto.idc);
        return parametros;
    }

    @SuppressLint("NewApi")
    public void getParametros(){
        try {
            Parametros parametro = getPreferences();
            // Set globally before any check, so other screens see the file's values even when ruc
            // is empty.
            Contexto.parametro = parametro;
            if (parametro.getRuc().length() != 0) {
                // A saved url containing "json" is replaced with a fixed server url before it is
                // shown.
                if (parametro.getUrl().contains("json")) {
                    parametro.setUrl("http://www.servidor.example");
                }
                txtUrl.setText(parametro.getUrl());
                txtRuc.setText(parametro.getRuc());
                txtUsuario.setText(parametro.getUsuario());
                txtBodega.setText(parametro.getBodega());
                txtDemo.setText("");
                if (parametro.getImprimir()==1) chkImprimir.setChecked(true);
                else chkImprimir.setChecked(false);
                // A value of 1 keeps this screen open for editing; any other value sends a
                // configured app to LoginActivity. The flag is then reset to -1, so the next load
                // redirects.
                if (Contexto.llamdaconfiguracion != 1) {
                    finish();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                Contexto.llamdaconfiguracion = -1;
            }
        }catch (Exception err){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.configuracion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
