/*
 * Shows a form that creates or edits a customer record in the local database, with fields for the
 * identification (cédula, RUC or passport), names, business, address, city, phone, email and zone.
 * onCreate binds the views, fills the zone spinner from the "zonas" catalog cursor and the city
 * suggestions, then uses the static edicion to pick a mode. The mode is 1 to load
 * Contexto.customer, 2 to prefill the static identificacion, and otherwise the form starts blank.
 * BuscarCliente validates the identification and asks a remote endpoint for data to prefill the
 * form. GrabarCliente validates, writes the "cliente" row (plus a "detallevisita" row for new
 * customers) and closes the activity. Callers must set edicion and identificacion before starting
 * it, and because they are static they keep their values across instances.
 */
package com.zenromex;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenromex.db.DataAccessObject;
import com.zenromex.db.Mensajes;
import com.zenromex.integration.LoopjHttpClient;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class CrearCliente extends AppCompatActivity {

    RadioButton rbCedula;
    RadioButton rbRuc;
    RadioButton rbPasaporte;
    ImageButton btnGrabar;
    EditText txtNombres;
    EditText txtCedula;
    EditText txtDireccion;
    EditText txtComercio;
    AutoCompleteTextView txtCity;
    EditText txtTelefono;
    EditText txtEmail;
    Spinner cboZona;
    /**
     * Mode read by onCreate and GrabarCliente. 0 inserts a new customer, 1 updates
     * Contexto.customer, and 2 inserts a customer whose identification was prefilled from
     * identificacion and then reloads Contexto.customer. For any other value onCreate loads
     * nothing and the save switch runs no case.
     */
    public static int edicion = 0;
    public static String identificacion;
    ImageButton btnBuscar;

    /**
     * Both URLs are built once per activity instance from the base URL in Contexto.parametro, so
     * Contexto.parametro must already be set when the activity is created.
     */
    String URL_RUC = Contexto.parametro.getUrl() + "/json/down_ruc.php";
    String URL_RUC_LOCAL = Contexto.parametro.getUrl() + "/json/down_ruc_local.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_cliente);

        ObtenerCampos();

        Cursor c =DataAccessObject.getCatalogo("zonas");


        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c, new String[]{"nombre"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_AUTO_REQUERY);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        cboZona.setAdapter(adapter);
        setAutocomplete();

        if(edicion==1)
            CargarEdicion();
        if(edicion==2)
        {
            txtCedula.setText(identificacion);
        }


    }


    public void CargarEdicion(){
        txtCedula.setText(Contexto.customer.getRuc());
        // The identification length picks the radio button. For example, 10 characters select
        // cédula, 13 select RUC, and any other length (empty included) selects passport.
        if(txtCedula.getText().toString().length()==10)
            rbCedula.setChecked(true);
        else if(txtCedula.getText().toString().length()==13)
            rbRuc.setChecked(true);
            else
            rbPasaporte.setChecked(true);

        txtComercio.setText(Contexto.customer.getComercio());
        txtDireccion.setText(Contexto.customer.getAddress());
        txtCity.setText(Contexto.customer.getCity());

        txtEmail.setText(Contexto.customer.getEmail());
        txtNombres.setText(Contexto.customer.getName());
        txtTelefono.setText(Contexto.customer.getPhone());

        try{
            // The zones are listed by name, so the row whose column 0 is the customer's zone id is
            // selected. If the call fails, the spinner keeps its default selection.
            for (int i = 0; i < cboZona.getCount(); i++)
                if (((Cursor) cboZona.getItemAtPosition(i)).getInt(0) == Contexto.customer.getIdZona())
                    cboZona.setSelection(i);
        }catch (Exception er){}
        // In edit mode the search button is disabled, so a remote lookup cannot overwrite the
        // loaded fields.
        btnBuscar.setEnabled(false);
    }

    public void ObtenerCampos()    {
        rbCedula = (RadioButton)findViewById(R.id.rbCedula);
        rbRuc = (RadioButton)findViewById(R.id.rbRuc);
        rbPasaporte = (RadioButton)findViewById(R.id.rbPasaporte);

        btnBuscar = (ImageButton)findViewById(R.id.btnBuscar);
        btnGrabar= (ImageButton)findViewById(R.id.btnGrabar);

        txtCedula =(EditText) findViewById(R.id.txtCedula);
        txtNombres =(EditText) findViewById(R.id.txtNombres);

        txtComercio = (EditText)findViewById( R.id.txtComercio);

        txtDireccion  =(EditText) findViewById(R.id.txtDireccion);
        txtCity  =  (AutoCompleteTextView)findViewById(R.id.txtCity);

        txtTelefono  =(EditText) findViewById(R.id.txtTelefono);
        txtEmail  =(EditText) findViewById(R.id.txtEmail);
        cboZona =(Spinner) findViewById(R.id.cboZona);


    }

    public  void setAutocomplete() {

        String[] item = DataAccessObject.getCityAutocomplete("name");
        ArrayAdapter<String> adapter;
        // Suggestions come from the city names returned by DataAccessObject and are shown through
        // the R.xml.simple_autocomplete layout.
        adapter = new ArrayAdapter<String>(this, R.xml.simple_autocomplete, item);

        // The city dropdown appears only once at least 3 characters have been typed.
        txtCity.setThreshold(3);
        txtCity.setAdapter(adapter);

    }

    /**
     * The identification type is 0 for cédula, 1 for RUC and 2 for passport. An empty field, or a
     * cédula/RUC rejected by Utils.validarIdentificacion, shows an error and moves focus to the
     * field. Passports only have to be non-empty. Any exception from starting the lookup is
     * silently ignored.
     */
    public void BuscarCliente(View view){

        boolean cancel = false;
        int tipoId;

        if(rbCedula.isChecked()) {
            tipoId = 0;
        }else if(rbRuc.isChecked()){
            tipoId = 1;
        }else{
            tipoId = 2;
        }
        if (TextUtils.isEmpty(txtCedula.getText().toString())) {
            txtCedula.setError(getString(R.string.error_field_required));
            view = txtCedula;
            cancel = true;
        }
        else{
            if (tipoId!=2){
                if(!Utils.validarIdentificacion(txtCedula.getText().toString(),tipoId)){
                    txtCedula.setError("Identificacion no válida");
                    view = txtCedula;
                    cancel = true;
                }

            }
        }
        if (cancel) {
            view.requestFocus();
        }
        else {
            try{

                getClienteExterno(txtCedula.getText().toString());

            }
            catch (Exception err){

            }



        }


    }

    /**
     * Sends the identification as the "ruc" parameter and returns at once; the handler fills the
     * form later on the callback. A null body leaves the fields untouched, and a failed request is
     * only logged.
     */
    public  void getClienteExterno(String identificacion) throws JSONException{


        RequestParams params = new RequestParams();
        params.add("ruc", identificacion);
        // When the user's lghostlocal flag is 1, the local endpoint replaces URL_RUC, and the
        // field stays replaced for later searches in this instance.
        if(Contexto.usuario.getLghostlocal()==1){
            URL_RUC=URL_RUC_LOCAL;
        }
        LoopjHttpClient.getFastExterno(URL_RUC, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String respuesta = null;
                if (response != null) {

                    respuesta = new String(response);
                    // The exact body "__0__" is treated as "not found"; any other body is parsed
                    // as a customer.
                    if(respuesta.compareTo("__0__")!=0){
                        // The body is split on the literal pipe (escaped because split takes a
                        // regex). Field 0 is not used, and fields 1 to 4 fill names, address,
                        // phone and email. For example, "A|B" sets names to "B" and clears the
                        // other three, because the missing indexes throw and are caught.
                        String[] cliente =respuesta.split("\\|");
                        try {
                            txtNombres.setText(cliente[1]
                                    .toString());

                        }catch (Exception ee){
                            txtNombres.setText("");
                        }

                        try {
                            txtDireccion.setText(cliente[2].toString());

                        }catch (Exception ee){
                            txtDireccion.setText("");
                        }
                        try {
                            txtTelefono.setText(cliente[3].toString());

                        }catch (Exception ee){
                            txtTelefono.setText("");
                        }
                        try {
                            txtEmail.setText(cliente[4].toString());

                        }catch (Exception ee){
                            txtEmail.setText("");
                        }





                    }
                    else{
                        // On "not found" six fields are cleared, including business and city,
                        // which a successful lookup never sets.
                        txtNombres.setText("");
                        txtDireccion.setText("");
                        txtEmail.setText("");
                        txtTelefono.setText("");
                        txtComercio.setText("");
                        txtCity.setText("");

                        Utils.alert(CrearCliente.this, "Cliente no encontrado, registrelo");
                    }



                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                Log.i("Error de conexion","error");



            }
        });



    }


    /**
     * Checks run in this order: cédula/RUC validity, then non-empty identification, then non-empty
     * names. An empty identification stops at this branch, so nothing is saved. Any exception
     * during the save is shown in an alert.
     */
    public void GrabarCliente(View view){


        try {
            boolean cancel = false;
            int tipoId;

            if (rbCedula.isChecked()) {
                tipoId = 0;
            } else if (rbRuc.isChecked()) {
                tipoId = 1;
            } else {
                tipoId = 2;
            }


            if (tipoId != 2) {
                if (!Utils.validarIdentificacion(txtCedula.getText().toString(), tipoId)) {
                    txtCedula.setError("Identificacion no válida");
                    view = txtCedula;
                    cancel = true;
                }

            }


            if (TextUtils.isEmpty(txtCedula.getText().toString())) {
                txtCedula.setError(getString(R.string.error_field_required));
                view = txtCedula;
            } else {
                if (TextUtils.isEmpty(txtNombres.getText().toString())) {
                    txtNombres.setError(getString(R.string.error_field_required));
                    view = txtNombres;
                    cancel = true;
                }


                if (cancel) {
                    view.requestFocus();
                } else {
                    /// Graba en la base de  datos
                    ContentValues cv = new ContentValues();
                    // Only the form's text values are stored, as typed; none of them is trimmed.
                    cv.put("ruc", txtCedula.getText().toString());
                    cv.put("name", txtNombres.getText().toString());
                    cv.put("address", txtDireccion.getText().toString());
                    cv.put("email", txtEmail.getText().toString());
                    cv.put("phone", txtTelefono.getText().toString());
                    cv.put("comercio", txtComercio.getText().toString());
                    cv.put("city", txtCity.getText().toString());
                    cv.put("origen", "1");
                    ContentValues cvisitas = new ContentValues();

                    cvisitas.put("idvisita", "1");
                    try{

                        // The zone id is column 0 of the selected cursor row. If reading it throws
                        // (for example, nothing is selected), zone 0 is stored instead.
                        cv.put("idzona", ((Cursor) cboZona.getItemAtPosition(cboZona.getSelectedItemPosition())).getInt(0));
                    }catch (Exception er){
                        cv.put("idzona", 0);
                    }

                    Mensajes mensajes = new Mensajes();
                    // A sequence number is taken on every save. In modes 0 and 2 it becomes the
                    // new customer id and the idcliente of the visit detail row. In mode 1 neither
                    // the id nor that row is written; the update targets
                    // Contexto.customer.getId().
                    int secuencia = DataAccessObject.ObtenerSecuencia("cliente");
                    cvisitas.put("idcliente", secuencia);
                    switch (edicion) {
                        case 0:
                            cv.put("id", secuencia);
                            mensajes = DataAccessObject.setDatos("cliente", cv);
                            DataAccessObject.setDatos("detallevisita", cvisitas);

                            break;

                        case 1:
                            mensajes = DataAccessObject.updateDatos("cliente", cv, Contexto.customer.getId());
                            break;

                        case 2:
                            cv.put("id", secuencia);
                            mensajes = DataAccessObject.setDatos("cliente", cv);
                            DataAccessObject.setDatos("detallevisita", cvisitas);
                            // Reloads the just-inserted customer by identification into
                            // Contexto.customer, doubling single quotes so the SQL literal stays
                            // valid, and takes the first match.
                            Contexto.customer = DataAccessObject.getCustomers(" and ruc='"+txtCedula.getText().toString().trim().replace("'", "''")+"'").get(0);
                            break;



                    }


                    // Shows the Mensajes text returned by the DAO, then closes the form whether
                    // the write reported success or not.
                    Utils.alert(this, mensajes.getMensaje());
                    finish();
                }
            }
        }
        catch (Exception err){
            Utils.alert(this, "Error al grabar" +err.getMessage().toString());
        }

    }

}
