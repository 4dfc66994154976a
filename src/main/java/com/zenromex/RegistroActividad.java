/*
 * Records a visit note for the current customer, with a visit type, an optional photo and the
 * device's location. onCreate binds the views, fills the visit-type spinner from the TIPOVISITA
 * catalogue, builds the location client, checks GPS and asks for camera and location permissions.
 * The client connects in onStart and disconnects in onStop. Each fix from onConnected or
 * onLocationChanged is copied into the static Contexto fields, which Grabar later reads for the
 * coordinates and the location report. TomarFoto hands a file path to the camera app, and
 * onActivityResult shows the picture and keeps its file name for the saved row.
 */
package com.zenromex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Localizacion;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own listener for the location client's connection events, for fused location
 * updates and for the permission results that EasyPermissions dispatches.
 */
public class RegistroActividad extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener, EasyPermissions.PermissionCallbacks {

    ImageButton btnFoto;
    ImageButton btnGrabar;
    EditText txtNota;
    Bitmap bFoto;
    /**
     * File name of the last picture the camera returned, without directory; it stays null until a
     * picture comes back, and Grabar stores it as NOMBREFOTO.
     */
    String nombreFoto;
    /**
     * Both coordinates stay at -1 until the first fix; Grabar reads the copies in Contexto, not
     * these fields.
     */
    public double longitud= -1;
    public double latitud= -1;
    Spinner cboTipoVisitas;
    ImageView imgFoto;
    /**
     * Request code that onActivityResult matches to recognise the camera's answer.
     */
    private static final int TAKE_PICTURE = 1;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so location updates only
     * run while the screen is visible.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo taken while the camera was in front, when the screen was rebuilt meanwhile.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
            nombreFoto = savedInstanceState.getString("nombreFoto");
        }
        setContentView(R.layout.activity_registro_actividad);
        ObtenerCampos();
        // Each catalogue row shows its "nombre" column in the spinner.
        Cursor c1 = DataAccessObject.getCatalogo("TIPOVISITA");
        String[] columns = new String[] { "nombre" };
        int[] to = new int[] { android.R.id.text1};
        // SimpleCursorAdapter needs an _id column in the catalogue cursor, and that _id is what
        // getSelectedItemId returns in Grabar.
        SimpleCursorAdapter adapter_state1 = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c1, columns, to, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
        adapter_state1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboTipoVisitas.setAdapter(adapter_state1);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Only shows a dialog when the GPS provider is off; the rest of onCreate still runs.
        verificarGPS();

        // Any failure of the request is swallowed so the screen still opens; the user's answer
        // comes back through onRequestPermissionsResult.
        try {
            String[] perms = { Manifest.permission.CAMERA,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION };
            EasyPermissions.requestPermissions(this,"Para el funcionamiento correcto desea otorgar permisos de aplicación?" , 123,
                    perms);
        }catch (Exception ex)
        {
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
        outState.putString("nombreFoto", nombreFoto);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Updates refused while the permission was pending are registered now.
        if (mGoogleApiClient.isConnected()) onConnected(null);
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only warns the user; the screen stays open and Grabar still saves with whatever
        // coordinates Contexto holds.
        Utils.alert(this, "Si el permiso no podra registrar las visitas");
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous; onConnected runs once the client is ready.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After disconnecting, the next onStart connects again and onConnected registers the
        // updates once more.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(5000);
            mLocationRequest.setFastestInterval(3000);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest,this);
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLocation != null) {
                latitud = mLocation.getLatitude();
                longitud = mLocation.getLongitude();
                Contexto.longitud=longitud;
                Contexto.latitud=latitud;

                Localizacion localizacion = new Localizacion();
                // Accuracy in metres is truncated to an int, so 12.7 becomes 12; bearing and speed
                // below are truncated the same way.
                Double valor =(double)mLocation.getAccuracy();
                localizacion.setAccuracy(valor.intValue());
                Float rumbo = mLocation.getBearing();
                localizacion.setDirection(rumbo.intValue());
                // The distance is measured from the previous fix, so the first fix gets none.
                if(Contexto.location!=null){
                    localizacion.setDistance(mLocation.distanceTo(Contexto.location));
                }
                localizacion.setEventType("none");
                localizacion.setExtraInfo1("Visita");
                localizacion.setExtraInfo2("0.0");
                // Contexto.customer and Contexto.usuario must already be set, because only
                // SecurityException is caught here.
                localizacion.setExtraInfo3(Contexto.customer.getName());
                localizacion.setExtraInfo4(Contexto.usuario.getName());
                localizacion.setLatitude(mLocation.getLatitude());
                localizacion.setLongitude(mLocation.getLongitude());
                localizacion.setLocationMethod(mLocation.getProvider());
                localizacion.setPhoneNumber("");
                valor = (double) mLocation.getSpeed();
                localizacion.setSpeed(valor.intValue());
                // Replacing the stored location after the distance is taken makes the next fix
                // measure from this one.
                Contexto.location=mLocation;
                Contexto.localizacion=localizacion;
            }
        }
        catch(SecurityException e)
        {

        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is simply reopened, and onConnected registers the updates again.
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        latitud = location.getLatitude();
        longitud = location.getLongitude();
        Contexto.longitud=longitud;
        Contexto.latitud=latitud;
        Localizacion localizacion = new Localizacion();
        Double valor =(double)location.getAccuracy();
        localizacion.setAccuracy(valor.intValue());
        Float rumbo = location.getBearing();
        localizacion.setDirection(rumbo.intValue());
        if (Contexto.location != null) {
            localizacion.setDistance(location.distanceTo(Contexto.location));
        }
        localizacion.setEventType("none");
        localizacion.setExtraInfo1("Visita");
        localizacion.setExtraInfo2("0.0");
        localizacion.setExtraInfo3(Contexto.customer.getName());
        localizacion.setExtraInfo4(Contexto.usuario.getName());
        localizacion.setLatitude(location.getLatitude());
        localizacion.setLongitude(location.getLongitude());
        localizacion.setLocationMethod(location.getProvider());
        localizacion.setPhoneNumber("");
        valor = (double) location.getSpeed();
        localizacion.setSpeed(valor.intValue());
        Contexto.location=location;
        Contexto.localizacion=localizacion;
    }

    public void verificarGPS(){
        // Only the GPS provider is checked, so the dialog appears even when network location is
        // on.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if ( !manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            AlertNoGps();

        }
    }

    private void AlertNoGps(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // The dialog cannot be dismissed with back. Its single button opens the location settings,
        // and verificarGPS is only called from onCreate, so returning from the settings does not
        // check again.
        builder.setMessage("Por favor active el GPS").setCancelable(false)
                .setPositiveButton("Activar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id){
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Verificación GPS");
        alert.setCancelable(false);
        alert.setIcon(R.mipmap.ic_launcher);
        alert.show();
    }

    /**
     * Only the note is required, and v is not used. A note of a single space is not empty for
     * TextUtils.isEmpty and passes; an empty one shows the error and moves the focus to the field.
     */
    public boolean ValidarCampos(View v){
        boolean cancel = false;
        View focusView = null;
        String nota = txtNota.getText().toString();
        if (TextUtils.isEmpty(nota)){
            txtNota.setError(getString(R.string.error_field_required));
            focusView = txtNota;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {

            return true;
        }
    }

    /**
     * Must run after setContentView, since the views are looked up in the inflated layout.
     */
    public void ObtenerCampos(){
        btnFoto = (ImageButton)findViewById(R.id.btnFoto);
        btnGrabar = (ImageButton)findViewById(R.id.btnGrabar);
        txtNota= (EditText)findViewById(R.id.txtNota);
        imgFoto =(ImageView)findViewById(R.id.imgFoto);
        cboTipoVisitas = (Spinner)findViewById(R.id.cboTipoVisitas);
    }

    /**
     * The sequence is taken before the insert and is used as both the row ID and the input of
     * llave. IDTIPOVISITA is the spinner's selected _id. The coordinates come from Contexto rather
     * than from this activity, and NOMBREFOTO is null when no photo was taken.
     */
    public void Grabar(View v){
        if(ValidarCampos(v)){
            int secuencia = DataAccessObject.ObtenerSecuencia("NOTAVISITA");
            ContentValues objRegistro = new ContentValues();
            objRegistro.put("IDSALESMAN", Contexto.usuario.getIdsalesman());
            objRegistro.put("IDCUSTOMER", Contexto.customer.getId());
            objRegistro.put("IDTIPOVISITA", cboTipoVisitas.getSelectedItemId());
            objRegistro.put("NOTA", txtNota.getText().toString());
            objRegistro.put("FECHA", Utils.getStrDateTimeActual());
            objRegistro.put("ID", secuencia);
            objRegistro.put("C_LAT", Contexto.latitud);
            objRegistro.put("C_LNG", Contexto.longitud);
            objRegistro.put("NOMBREFOTO",nombreFoto);
            objRegistro.put("llave", Utils.generaLlave(String.valueOf(secuencia)));
            DataAccessObject.setDatos("NOTAVISITA",objRegistro);
            ConsumeJson objConsume = new ConsumeJson();
            // The location report is sent only once some fix has been stored, with its start and
            // end both set to the current time.
            if ( Contexto.localizacion!= null) {
                Contexto.localizacion.setFechaInicio(Utils.getDateTimeActual());
                Contexto.localizacion.setFechaFin(Utils.getDateTimeActual());
                objConsume.registrarLocalizacion(getApplicationContext());
            }
            Utils.alert(this,"Registro Correcto");
            finish();
        }
    }
    /**
     * The field initialiser runs when the activity object is built, before onCreate, so
     * Contexto.usuario must be set before this screen is launched.
     */
    private String name = Utils.getStrDateTimeActual() + "_" + Contexto.usuario.getIdsalesman();
    /**
     * Capture a new image using the native Camera application, asking it to
     * store the picture in the external storage directory. The user is
     * directed to the Camera application by calling an Intent using
     * ACTION_IMAGE_CAPTURE.
     */
    public void TomarFoto(View v) {
        try {
            // The file name joins idsalesman, the current date-time and the customer id, with no
            // extension. NOMBREFOTO stores only this name, once the camera returns the picture,
            // while name holds the full path on external storage.
            String foto = Contexto.usuario.getIdsalesman() + Utils.getStrDateTimeActual() + Contexto.customer.getId();
            // The full path on the external storage root is kept in name, where onActivityResult
            // reads it.
            name = Environment.getExternalStorageDirectory() + "/" + foto;
            Intent callCameraApplicationIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            File outputFile = new File(name);
            // The file URI tells the camera app where to write the full-size picture.
            Uri outputFileUri = Uri.fromFile(outputFile);

            callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    outputFileUri);
            startActivityForResult(callCameraApplicationIntent, TAKE_PICTURE);

        } catch (Exception err) {
            String msg = err.getMessage().toString();
            Utils.alert(this, msg);
        }
    }
    /**
     * Display the image taken by the camera, either from the "data" extra
     * of the Intent or, when no Intent is returned, from the stored file,
     * which is then handed to the media scanner.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent intent) {
        // Only the camera request is handled; any other request code is ignored.
        switch(requestCode) {
            case TAKE_PICTURE:
                    // Without a picture the note keeps the photo it had, if any.
                    if (resultCode != RESULT_OK) break;
                    // For example, a path of storage root + "/" + foto gives back foto as the
                    // name.
                    nombreFoto = new File(name).getName();
                    if(intent != null) {
                        // An intent without a "data" extra leaves the image view unchanged.
                        if(intent.hasExtra("data")){
                            imgFoto.setImageBitmap((Bitmap) intent.getParcelableExtra("data"));}
                    } else {
                        // The photo is decoded at a fraction of its size, at most about 1024
                        // pixels a side, which is enough to show it.
                        BitmapFactory.Options opciones = new BitmapFactory.Options();
                        // The first decode reads only the dimensions. For a 4000x3000 file,
                        // 4000/1024 is 3 by integer division. For 800x600 the division gives 0 and
                        // the max lifts it to 1, so the picture is decoded full size. A missing
                        // file decodes to null, which clears the image view.
                        opciones.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(name, opciones);
                        opciones.inSampleSize = Math.max(1, Math.max(opciones.outWidth, opciones.outHeight) / 1024);
                        opciones.inJustDecodeBounds = false;
                        imgFoto.setImageBitmap(BitmapFactory.decodeFile(name, opciones));
                        // The instance initializer connects the scanner as soon as the client is
                        // built; it scans the file once connected and disconnects when the scan
                        // completes, so the photo reaches the media store.
                        new MediaScannerConnection.MediaScannerConnectionClient() {
                            private MediaScannerConnection msc = null;
                            {
                                msc = new MediaScannerConnection(getApplicationContext(), this);
                                msc.connect();
                            }
                            public void onMediaScannerConnected() {
                                msc.scanFile(name, null);
                            }
                            public void onScanCompleted(String path, Uri uri) {
                                msc.disconnect();
                            }
                        };
                    }

                break;
        }
    }

    /**
     * Called from EnableGpsDialogFragment's OK button.
     */
    private void enableLocationSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

    // Define a DialogFragment that displays the error dialog.
    public static class ErrorDialogFragment extends DialogFragment {
        //  Global field to contain the error dialog.
        private Dialog mDialog = null;
        // Default constructor. Sets the dialog field to null.
        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }
        // Set the dialog to display.
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }
        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
    /**
     * Define a DialogFragment that asks the user to enable the GPS.
     */
    public class EnableGpsDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Activar GPS")
                    .setMessage("Debe activar el gps")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            enableLocationSettings();
                        }
                    })
                    .create();
        }
    }

}
