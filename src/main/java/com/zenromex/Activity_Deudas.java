/*
 * Lets the user settle a customer's open receivables: it lists the debts with a positive balance,
 * sums the ticked ones into the amount to pay, and gathers payment lines in a dialog. On
 * confirmation each positive payment line becomes a RECAUDACION row. ITEMRECAUDACION rows then
 * spread that line over the ticked debts and then the unticked ones, in due-date order, updating
 * balances as they go. Afterwards it writes an automatic visit note with the current position and
 * can print a receipt on a Bluetooth printer picked from a list. Fused location updates keep the
 * shared Contexto coordinates current between onStart and onStop.
 */
package com.zenromex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Cxc;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.FacturasPagadas;
import com.zenromex.entities.ItemRecaudacion;
import com.zenromex.entities.Localizacion;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.BluetoothService;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.PrintUtils;
import com.zenromex.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Implements the Play services callbacks so this one instance receives the connection events and
 * location fixes of mGoogleApiClient.
 */
public class Activity_Deudas extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Request codes told apart in onActivityResult: 1 for the printer picked in PrinterList, 2 for
     * the system prompt to switch Bluetooth on.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    ImageButton btnGrabar,btnPedidos,btnEncuesta,btnFacturacion;
    Spinner cboFormasPago, cboCodsRetF, cboBancos;
    /**
     * These stay at -1 until onConnected or onLocationChanged records a fix; the saved rows read
     * Contexto.latitud and Contexto.longitud, not these fields.
     */
    public double longitud = -1;
    public double latitud = -1;
    ListView lstDeudas;
    EditText txtPago, txtCuenta, txtFecha;
    TextView txtNumeroCuenta;
    TextView txtHora, txtIdentificacion, txtNombres, txtDireccion, txtNumeroRecibo,txtSuman, txtTotal, txtNota;
    CheckBox chkVerTodas;
    /**
     * Replaced by every guardarDatos call, so after a save it holds the group id, date and time of
     * the last payment line; the paid-invoice query and the receipt header read it.
     */
    com.zenromex.entities.Recaudacion recImprimir;
    int initialState = 1;
    BluetoothDevice con_dev = null;
    /**
     * Created in onCreate only when the user's printer flag is 1; the print prompt after a save is
     * offered only when this is non-null.
     */
    BluetoothService mService = null;
    private Location mLocation;
    private LocationRequest mLocationRequest;
    boolean mUpdatesRequested = false;
    String[] codeRi={"30% Retención IVA","70% Retención IVA","100% Retención IVA"};
    /**
     * Running sum of the balances of ticked debts, changed by the checkbox listener in
     * DeudaAdapter and reset to zero by recargarDatos; its text seeds both the sum field and the
     * pay amount field.
     */
    BigDecimal suman = BigDecimal.ZERO;
    /**
     * Debts on screen, replaced by each cargarDeudas; guardarDatos walks it in this order and
     * reads each item's ticked flag to decide which debts a payment reaches first.
     */
    ArrayList<Cxc> listaDeudas = new ArrayList<Cxc>();
    /**
     * Receives an in-memory copy of every ITEMRECAUDACION row written by guardarItemRecaudacion;
     * nothing in this class clears it, so it grows for the life of the activity.
     */
    ArrayList<ItemRecaudacion> itemRecaudacions = new ArrayList<ItemRecaudacion>();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Payment lines built in the payments dialog and shared with that dialog's list adapter;
     * continuarSaldarDeudas saves them and the receipt prints them, and the field is replaced by
     * an empty list once printing ends, is declined or cannot connect.
     */
    private ArrayList<DetallePagoPedido> listaDetallePagoPedido =new  ArrayList<DetallePagoPedido>();
    /**
     * Invoices paid under the last payment group, fetched after saving and printed in the
     * receipt's invoice section.
     */
    private ArrayList<FacturasPagadas> listaFacturasPagadas =new  ArrayList<FacturasPagadas>();
    private ProgressDialog progress;
    /**
     * fechaInicio marks when the screen was created and fechaFin when the visit note is written;
     * together they bound the visit in NOTAVISITA and in the location record.
     */
    public Date fechaFin, fechaInicio;
    /**
     * The Handler that gets information back from the BluetoothService
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the main thread with state messages from BluetoothService; a successful
            // connection is what starts printing, using whatever payment lines, receipt object and
            // paid invoices the fields hold at that moment.
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Connect successful", Toast.LENGTH_SHORT).show();
                            // Printing waits for this message: onActivityResult only asks the
                            // service to connect, and the receipt is sent once the state reports
                            // connected.
                            ImprimirRecibo(mService, listaDetallePagoPedido, recImprimir, listaFacturasPagadas);
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("\u00c0\u00b6\u00d1\u00c0\u00b5\u00f7\u00ca\u00d4", "\u00d5\u00fd\u00d4\u00da\u00c1\u00ac\u00bd\u00d3.....");
                            break;
                        case 1:
                        case BluetoothService.STATE_NONE:
                            Log.d("\u00c0\u00b6\u00d1\u00c0\u00b5\u00f7\u00ca\u00d4", "\u00b5\u00c8\u00b4\u00fd\u00c1\u00ac\u00bd\u00d3.....");
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    // A failed connection drops the pending payment lines so a later receipt
                    // cannot list them; the rows already saved stay as they are.
                    listaDetallePagoPedido = new ArrayList<DetallePagoPedido>();
                    break;
            }
        }
    };
    private boolean continuarEliminar=false;
    /**
     * totalFactura holds the amount to pay read from the dialog and totalPagado the sum of payment
     * lines; the dialog's OK button copies totalPagado into txtPago.
     */
    Double totalFactura;
    Double totalPagado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deudas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(getString(R.string.zenromex));
        toolbar.setTitle(getString(R.string.deudas) + " - " + Contexto.usuario.getNombrempresa());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Views have to be looked up before the customer data and the zero sums are written into
        // them just below.
        obtenerCampos();
        txtIdentificacion.setText(Contexto.customer.getRuc());
        txtNombres.setText(Contexto.customer.getName());
        txtDireccion.setText(Contexto.customer.getAddress());
        txtSuman.setText(suman.toString());
        txtPago.setText(suman.toString());

        // Payment-form cursor rows carry the id in column 0 and the label in column 1; the
        // selection listener and mostrarOcultarControles match on the label text.
        Utils.setAdapterSpinnerCatalogoOrderId(cboFormasPago, "FORMASPAGO", this);
        Utils.setAdapterSpinnerCatalogo(cboCodsRetF, "CODIGOS_FTE", this);
        Utils.setAdapterSpinnerCatalogo(cboBancos, "BANK", this);
        cboFormasPago.setSelection(-1);
        // Hands this activity to DataAccessObject as its static context before onResume triggers
        // the first debt load.
        DataAccessObject.contexto = this;
        cboFormasPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                // Each choice of payment form swaps the visible inputs, then stamps the current
                // time and date and clears the document number field.
                mostrarOcultarControles(c.getString(1));
                Log.i("FORMA PAGO", c.getString(1));
                Log.i("FORMA PAGO1", c.getString(0));
                txtHora.setText(Utils.getStrTimeActual());
                txtFecha.setText(Utils.getStrDateActual());
                txtCuenta.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The client is only built here; onStart connects it, onConnected starts location updates
        // and onStop disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        Log.i(this.getClass().getSimpleName(), "Ingreso a onCreate()");
        // Only prompts the user; the activity keeps working if GPS stays off.
        verificarGPS();

        // A fresh Localizacion is installed before the client connects, because onConnected and
        // onLocationChanged fill in whatever object Contexto.localizacion holds at that point.
        Contexto.localizacion = new Localizacion();

        // Printer support is per user; with any other value mService stays null, no print prompt
        // is offered and the Bluetooth check in onStart ends in its catch.
        if (Contexto.usuario.getImpresora() == 1) {
            mService = new BluetoothService(this, mHandler);
            if (!mService.isAvailable()) {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            }
        }
        // Start time of the visit, later written as FECHA_INICIO of the visit note and into the
        // location record.
        fechaInicio = Utils.getDateTimeActual();
    }

    public void verificarGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked, so having network location on does not suppress the
        // alert.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //no está activo el gps
            AlertNoGps();
        }
    }

    private void AlertNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled and has a single button, so dismissing it always opens
        // the system location settings.
        builder.setMessage("Por favor active el GPS")
                .setCancelable(false)
                .setPositiveButton("Activar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Verificación GPS");
        alert.setCancelable(false);
        alert.setIcon(R.mipmap.ic_launcher);
        alert.show();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(this.getClass().getSimpleName(), "Ingreso a onRestart()");
        // onResume runs right after onRestart, so on return the debts load here and again inside
        // recargarDatos, which also clears the sum and pay fields.
        cargarDeudas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(this.getClass().getSimpleName(), "Ingreso a onDestroy()");
    }

    private void mostrarOcultarControles(String label) {

        // Labels compare case-insensitively with the payment form names; a name not listed here
        // keeps only the date field visible and leaves the code spinner as it was.
        if (label.equalsIgnoreCase("EFECTIVO")) {
            txtFecha.setVisibility(View.GONE);
            cboBancos.setVisibility(View.GONE);
            txtCuenta.setVisibility(View.GONE);
            cboCodsRetF.setVisibility(View.GONE);
            txtNumeroCuenta.setVisibility(View.GONE);
        } else if (label.equalsIgnoreCase("CHEQUE")) {
            txtFecha.setVisibility(View.VISIBLE);
            cboCodsRetF.setVisibility(View.GONE);
            cboBancos.setVisibility(View.VISIBLE);//bancos
            txtCuenta.setVisibility(View.VISIBLE);//numerocheque
            txtNumeroCuenta.setVisibility(View.VISIBLE); //numero de cuenta
        } else if (label.equalsIgnoreCase("RETENCION TAX")) {
            txtFecha.setVisibility(View.VISIBLE);
            cboCodsRetF.setVisibility(View.VISIBLE);
            cboBancos.setVisibility(View.GONE);
            txtCuenta.setVisibility(View.VISIBLE);//numero de retencion
            txtNumeroCuenta.setVisibility(View.GONE);
            Utils.setAdapterSpinnerCatalogo(cboCodsRetF, "CODIGOSRI", this);
        } else if (label.equalsIgnoreCase("RETENCION FUENTE")) {
            txtFecha.setVisibility(View.VISIBLE);
            cboBancos.setVisibility(View.GONE);
            txtCuenta.setVisibility(View.VISIBLE);//numero de retencion
            cboCodsRetF.setVisibility(View.VISIBLE);
            txtNumeroCuenta.setVisibility(View.GONE);
            Utils.setAdapterSpinnerCatalogo(cboCodsRetF, "CODIGOS_FTE", this);
        } else if (label.equalsIgnoreCase("DEPOSITO")) {
            txtFecha.setVisibility(View.VISIBLE);
            cboCodsRetF.setVisibility(View.GONE);
            cboBancos.setVisibility(View.VISIBLE);//bancos
            txtCuenta.setVisibility(View.VISIBLE);//numero deposiio
            txtNumeroCuenta.setVisibility(View.GONE);//numerocuenta
        } else if (label.equalsIgnoreCase("PAPELETA DE RETIRO")) {
            txtFecha.setVisibility(View.VISIBLE);
            cboCodsRetF.setVisibility(View.GONE);
            cboBancos.setVisibility(View.VISIBLE);//bancos
            txtCuenta.setVisibility(View.VISIBLE);//numero de papeleta
            txtNumeroCuenta.setVisibility(View.GONE);//numerocuenta
        } else if (label.equalsIgnoreCase("NOTA CREDITO")) {
            txtFecha.setVisibility(View.VISIBLE);
            cboCodsRetF.setVisibility(View.GONE);
            cboBancos.setVisibility(View.VISIBLE);//bancos
            txtCuenta.setVisibility(View.VISIBLE);//numero de nota credito
            txtNumeroCuenta.setVisibility(View.GONE);//numerocuenta
        } else {
            cboBancos.setVisibility(View.GONE);
            txtCuenta.setVisibility(View.GONE);
            txtFecha.setVisibility(View.VISIBLE);
            txtNumeroCuenta.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears the ticked sum and reloads the debts, including the return from the
        // printer list or from the GPS settings screen.
        recargarDatos();
        Log.i(this.getClass().getSimpleName(), "Ingreso a onStart()");
    }

    private void obtenerCampos() {
        txtIdentificacion = (TextView) findViewById(R.id.txtIdentificacion);
        txtHora = (TextView) findViewById(R.id.txtHora);
        txtNombres = (TextView) findViewById(R.id.txtNombres);
        txtDireccion = (TextView) findViewById(R.id.txtDireccion);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtSuman = (TextView) findViewById(R.id.txtSuman);
        cboFormasPago = (Spinner) findViewById(R.id.cboFormaPago);
        cboCodsRetF = (Spinner) findViewById(R.id.cboCodigodFte);
        cboBancos = (Spinner) findViewById(R.id.cboBancos);
        lstDeudas = (ListView) findViewById(R.id.listDeudas);
        txtPago = (EditText) findViewById(R.id.txtPago);
        txtCuenta = (EditText) findViewById(R.id.txtCuenta);
        txtFecha = (EditText) findViewById(R.id.txtFecha);
        btnGrabar = (ImageButton) findViewById(R.id.btnGrabar);
        btnPedidos = (ImageButton) findViewById(R.id.btnPedidos);
        txtNumeroRecibo = (TextView) findViewById(R.id.txtNumeroRecibo);
        txtNumeroCuenta = (TextView) findViewById(R.id.txtNumero);
        txtNota = (TextView) findViewById(R.id.txtNota);
    }


    private void cargarDeudas() {
        try {
            BigDecimal total = BigDecimal.ZERO;
            // The filter keeps the current customer's debts with a positive balance, earliest due
            // date first; guardarDatos pays in list order, so that order decides which debts are
            // settled first.
            listaDeudas = DataAccessObject.getDeudas(getFiltroLocal());
            for (Cxc deuda : listaDeudas) {
                // Each balance goes through BigDecimal.valueOf on its double, so 10.1 plus 20.2
                // sums to 30.3 rather than the binary double result 30.299999999999997; the total
                // is then rounded half up to two places.
                total = total.add(BigDecimal.valueOf(deuda.getSaldo().doubleValue()));
            }
            DeudaAdapter adapter = new DeudaAdapter(this, R.layout.rowdeuda_checkbox, listaDeudas);
            lstDeudas.setAdapter(adapter);
            txtTotal.setText(total.setScale(2, RoundingMode.HALF_UP).toString());
        } catch (Exception err) {
            Log.e(this.getClass().getName(), err.getMessage(), err);
        }
    }

    public String getFiltroLocal() {
        String strWhere = "";
        // The customer id is concatenated straight into the SQL text that getDeudas receives.
        strWhere = "where saldo > 0 and idcustomer = " + Contexto.customer.getId() + " order by vence asc";
        return strWhere;
    }

    /**
     * Only the CHEQUE form is checked: the cheque number must not be empty and its date must not
     * be before today. When both fail, focus goes to the date field, since it is tested last and
     * overwrites view. Every other payment form returns true.
     */
    private boolean validarCampos(View view) {
        boolean isValid;

        boolean cancel = false;


        Cursor c = (Cursor) cboFormasPago.getSelectedItem();

        if (c.getString(1).equalsIgnoreCase("CHEQUE")) {
            if (TextUtils.isEmpty(txtCuenta.getText().toString())) {
                txtCuenta.setError(this.getString(R.string.ingrese_cheque));
                view = txtCuenta;
                cancel = true;
            }
            // A cheque dated yesterday compares below zero and is rejected; one dated today
            // compares equal and passes.
            if (Utils.stringToDate(txtFecha.getText().toString()).compareTo(Utils.getDateActual()) < 0) {
                txtFecha.setError(getText(R.string.fecha_invalida));
                view = txtFecha;
                cancel = true;
            }

        }

        if (cancel) {
            view.requestFocus();
            isValid = false;
        } else
            isValid = true;

        return isValid;
    }

    /**
     * Takes a View so it can serve as a click handler. The pay amount and the ticked sum must both
     * parse as positive numbers, and at least one payment line must exist, before the confirmation
     * dialog appears.
     */
    public void saldarDeudas(View view) {

        try {

            txtHora.setText(Utils.getStrTimeActual());
            if (Double.valueOf(txtPago.getText().toString()) > 0 && Double.valueOf(txtSuman.getText().toString()) > 0 && listaDetallePagoPedido.size() > 0) {
                confirmacionYesNo("Ud va a cancelar " + txtPago.getText().toString() + " Desea continuar?", "Recaudación", true);
            } else {
                Utils.alert(this, "No ha seleccionado cuota a cancelar o no ha ingresado el monto");
            }


        } catch (Exception err) {
            // A non-numeric amount makes Double.valueOf throw, and the exception message ends up
            // in this alert.
            Utils.alert(this, err.getMessage().toString());
        }
    }

    /**
     * The Yes button runs the whole save and No only closes; with setCancelable false the dialog
     * cannot be dismissed by back or by tapping outside.
     */
    private void confirmacionYesNo(String mensaje, String titulo, boolean resultado) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);

        confirmBox.setCancelable(false);

        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                continuarSaldarDeudas();
                dialog.cancel();
            }
        });
        confirmBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    /**
     * Yes starts printer selection and keeps the payment lines for the receipt; No discards them
     * without printing.
     */
    private void confirmacionYesNoImprimir(String mensaje, String titulo, boolean resultado) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);

        confirmBox.setCancelable(false);

        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Imprimir();
                dialog.cancel();
            }
        });
        confirmBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listaDetallePagoPedido = new ArrayList<DetallePagoPedido>();
                dialog.cancel();
            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    private void continuarSaldarDeudas() {
        double dblSuma = Double.valueOf(txtSuman.getText().toString());
        // The pay amount is read before the loop because recargarDatos, called after every line,
        // sets txtPago back to zero.
        double dblPagos = Double.valueOf(txtPago.getText().toString());

        // One group id is drawn for the whole confirmation and stamped on every RECAUDACION row
        // written below; the paid-invoice query for the receipt looks rows up by it.
        int idGrupo = DataAccessObject.ObtenerSecuencia("RECAUDACION", "idgrupo");
        for (int i = 0; i < listaDetallePagoPedido.size(); i++) {
            DetallePagoPedido detpago = listaDetallePagoPedido.get(i);
            // Always passes true, so money left over after the ticked debts flows on to unticked
            // ones.
            guardarDatos(true, detpago, idGrupo);
            // Keeps the pre-reload list so its ticks can be copied onto the reloaded one; a debt
            // is matched by invoice id, cuota id and cuota number.
            ArrayList<Cxc> marcadas = listaDeudas;
            // Reloads listaDeudas from the database after each line, so that the next line works
            // on the balances just written. It also resets the running sum and the amount fields.
            recargarDatos();
            // The next line pays the debts the user ticked first, as this one did.
            if (i + 1 < listaDetallePagoPedido.size())
                for (Cxc deuda : listaDeudas)
                    for (Cxc marcada : marcadas)
                        if (marcada.isSelected() && marcada.getIdInvoice() == deuda.getIdInvoice()
                                && marcada.getIdcuota() == deuda.getIdcuota() && marcada.getCuota() == deuda.getCuota())
                            deuda.setSelected(true);
        }

        // Reads recImprimir from the last guardarDatos call; every call in the loop set the same
        // idGrupo, so the group fetched is the one just saved.
        listaFacturasPagadas = DataAccessObject.getFacturasPagadasPrint(recImprimir.getIdGrupo());

        // The location record carries the total typed payment, the customer and user names, and
        // the visit's start time and the current time as its end.
        Localizacion localizacion = new Localizacion();
        localizacion.setLongitude(Contexto.longitud);
        localizacion.setLatitude(Contexto.latitud);
        localizacion.setExtraInfo1("Recaudación");
        localizacion.setExtraInfo2(String.valueOf(dblPagos));
        localizacion.setExtraInfo3(Contexto.customer.getName());
        localizacion.setExtraInfo4(Contexto.usuario.getName());
        localizacion.setFechaInicio(fechaInicio);
        localizacion.setFechaFin(Utils.getDateTimeActual());

        Contexto.localizacion=localizacion;
        // Errors while writing the visit note or sending the location are swallowed, so the print
        // prompt or success alert still follows.
        try {
            RastrearVendedor();

        }catch (Exception err){

        }
        // When printing is enabled and the user has a printer, the payment lines are kept so the
        // receipt can list them. They are cleared at the end of ImprimirRecibo, or when the receipt
        // is declined or its printer can't be had, instead of here.
        if (Contexto.parametro.getImprimir() == 1 && mService != null) {
            confirmacionYesNoImprimir("Desea Imprimir el recibo", "Confirmación", false);
        } else {
            Utils.alert(this, "Registro Correcto");
            listaDetallePagoPedido = new ArrayList<DetallePagoPedido>();
        }


    }

    /**
     * Yes and No both reload the data; only the neutral Cancel button leaves the screen as it is.
     */
    private void confirmacionYesNoCancel(String mensaje, String titulo) {
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);

        confirmBox.setCancelable(false);

        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                recargarDatos();
                dialog.cancel();
            }
        });
        confirmBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                recargarDatos();
                dialog.cancel();
            }
        });
        confirmBox.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    /**
     * Saves one payment line: a RECAUDACION header, then ITEMRECAUDACION rows that spread its
     * amount over debts in list order, first ticked ones and then, when cancelarNoMarcadas is set
     * and money remains, unticked ones. Balances change both in listaDeudas and in the database
     * through ActualizarDeuda.
     */
    private void guardarDatos(boolean cancelarNoMarcadas, DetallePagoPedido detpago, int idGrupo) {
        mUpdatesRequested = true;
        // A new receipt object per line, so only the last line's group, date and time survive for
        // printing.
        recImprimir = new com.zenromex.entities.Recaudacion();
        // Built from the double's decimal text, like the balances it is compared with, so a line
        // equal to a balance pays it in full.
        BigDecimal dblPagos = BigDecimal.valueOf(detpago.getMonto().doubleValue());
        // Header and item ids come from separate sequences; item ids then rise by one for each
        // item row, starting from the value fetched here.
        int idRecaudacion = DataAccessObject.ObtenerSecuencia("RECAUDACION");
        int idItemRec = DataAccessObject.ObtenerSecuencia("ITEMRECAUDACION");
        recImprimir.setIdGrupo(idGrupo);
        // compareTo(...) == 1 means strictly greater, so a zero or negative line writes no header
        // and no items, and also skips the unticked pass below.
        if (dblPagos.compareTo(BigDecimal.ZERO) == 1) {
            ContentValues recaudacion = new ContentValues();
            recaudacion.put("ID", idRecaudacion);
            recaudacion.put("IDTIPOPAGO", detpago.getIdFormaPago());
            recaudacion.put("MONTO", detpago.getMonto().doubleValue());

            // If reading the bank id throws, the string -1 is stored instead so the header row can
            // still be written.
            try {
                recaudacion.put("IDBANCO", detpago.getIdBanco());
            } catch (Exception err) {
                recaudacion.put("IDBANCO", "-1");
            }

            recaudacion.put("REFERENCIA", detpago.getNumerodocumento());
            recaudacion.put("NOTA", "");
            recImprimir.setFecha(Utils.getDateActual());
            recaudacion.put("FECHA", Utils.getStrDateActual());
            recImprimir.setHora(Utils.getStrTimeActual());
            recaudacion.put("HORA", Utils.getStrTimeActual());
            recaudacion.put("IDCLIENTE", Contexto.customer.getId());
            recaudacion.put("VOID", 0);
            recaudacion.put("IDVENDEDOR", Contexto.usuario.getIdsalesman());
            recaudacion.put("IDRUTA", "1");
            // An empty date text falls back to today's date; otherwise the line's document date is
            // formatted.
            recaudacion.put("FECHADOC", detpago.getFechaDoc().toString().length() == 0 ? Utils.getStrDateActual() : Utils.dateToString(detpago.getFechaDoc()));
            // NUMERORECIBO and the llave column get the same value, generated from the header id.
            recaudacion.put("NUMERORECIBO", Utils.generaLlave(String.valueOf(idRecaudacion)));
            recaudacion.put("NUMEROCUENTA", detpago.getNumeroCuenta());
            recaudacion.put("NOTA", "");
            recaudacion.put("IDUSER", Contexto.parametro.getUsuario());
            recaudacion.put("c_lng", Contexto.longitud);
            recaudacion.put("c_lat",Contexto.latitud);
            recaudacion.put("llave", Utils.generaLlave(String.valueOf(idRecaudacion)));
            recaudacion.put("idgrupo", idGrupo);
            recaudacion.put("CODERETFTE", detpago.getNombrecodeRetFte());

            DataAccessObject.setDatos("RECAUDACION", recaudacion);


            // Example with a line of 150 and ticked balances 100 then 80: the first is paid in
            // full (item 100, balance 0, 50 left); the second takes the partial branch (balance
            // 30, item 50, nothing left). A third ticked debt would get no item.
            for (Cxc deuda : listaDeudas) {
                if (deuda.isSelected()) {
                    if (dblPagos.compareTo(BigDecimal.valueOf(deuda.getSaldo().doubleValue())) >= 0) { // se debe cancelar toda la factura

                        // The balance is rounded half up to cents before it is subtracted and the
                        // result is rounded again, so the remaining amount keeps two decimals.
                        dblPagos = dblPagos.subtract(BigDecimal.valueOf(deuda.getSaldo().doubleValue()).setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                        guardarItemRecaudacion(idItemRec, deuda.getIdInvoice(), idRecaudacion, 0, deuda.getIdcuota(), deuda.getCuota(), BigDecimal.valueOf(deuda.getSaldo().doubleValue()).setScale(2, RoundingMode.HALF_UP).doubleValue(), deuda.getNumero(), deuda.getSaldo());
                        deuda.setSaldo(Double.valueOf(0));
                        idItemRec++;

                    } else if (dblPagos.compareTo(BigDecimal.ZERO) == 1) { // el monto cancelado es parcial y solo puede ser de la ultima factura a cancelar
                        // Here the remaining amount is below the balance, so the new balance is
                        // set first and the item records the remaining amount; it then drops to
                        // zero so later debts skip both branches.
                        deuda.setSaldo(BigDecimal.valueOf(deuda.getSaldo().doubleValue()).subtract(dblPagos).doubleValue());
                        guardarItemRecaudacion(idItemRec, deuda.getIdInvoice(), idRecaudacion, 0, deuda.getIdcuota(), deuda.getCuota(), dblPagos.setScale(2, RoundingMode.HALF_UP).doubleValue(), deuda.getNumero(), deuda.getSaldo());
                        dblPagos = BigDecimal.ZERO;
                        idItemRec++;
                    }
                    // Runs for every ticked debt, including one the money no longer reached,
                    // writing its current balance back to the database.
                    DataAccessObject.ActualizarDeuda(deuda.getSaldo(), deuda.getIdInvoice(), deuda.getIdcuota(), deuda.getCuota());
                }

            }
        }
        // Unticked debts are reached only with money left over, again in due-date order; a line of
        // 200 against a single ticked balance of 150 leaves 50 for the first unticked debt, paid
        // in full or in part.
        if (cancelarNoMarcadas && dblPagos.compareTo(BigDecimal.ZERO) == 1) {
            for (Cxc deuda : listaDeudas) {
                if (!deuda.isSelected()) {
                    if (dblPagos.compareTo(BigDecimal.valueOf(deuda.getSaldo().doubleValue())) >= 0) { // se debe cancelar toda la factura
                        dblPagos = dblPagos.subtract(BigDecimal.valueOf(deuda.getSaldo().doubleValue()).setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                        guardarItemRecaudacion(idItemRec, deuda.getIdInvoice(), idRecaudacion, 0, deuda.getIdcuota(), deuda.getCuota(), BigDecimal.valueOf(deuda.getSaldo().doubleValue()).setScale(2, RoundingMode.HALF_UP).doubleValue(), deuda.getNumero(), deuda.getSaldo());
                        deuda.setSaldo(Double.valueOf(0));
                        idItemRec++;

                    } else if (dblPagos.compareTo(BigDecimal.ZERO) == 1) { // el monto cancelado es parcial y solo puede ser de la ultima factura a cancelar
                        deuda.setSaldo(BigDecimal.valueOf(deuda.getSaldo().doubleValue()).subtract(dblPagos).doubleValue());
                        guardarItemRecaudacion(idItemRec, deuda.getIdInvoice(), idRecaudacion, 0, deuda.getIdcuota(), deuda.getCuota(), dblPagos.setScale(2, RoundingMode.HALF_UP).doubleValue(), deuda.getNumero(), deuda.getSaldo());
                        dblPagos = BigDecimal.ZERO;
                        idItemRec++;
                    }
                    // As in the ticked pass, every unticked debt has its balance written back once
                    // this pass runs, whether it changed or not.
                    DataAccessObject.ActualizarDeuda(deuda.getSaldo(), deuda.getIdInvoice(), deuda.getIdcuota(), deuda.getCuota());
                }

            }
        }

    }

    /**
     * Records the visit as a NOTAVISITA row of type -2 with the current coordinates and the span
     * from fechaInicio to now, then asks ConsumeJson to register the location when Contexto holds
     * one.
     */
    public void RastrearVendedor(){
        // fechaFin is fixed here, just after continuarSaldarDeudas gave the location record its
        // own end time.
        fechaFin = Utils.getDateTimeActual();
        int secuencia = DataAccessObject.ObtenerSecuencia("NOTAVISITA");
        ContentValues objRegistro = new ContentValues();

        objRegistro.put("IDSALESMAN", Contexto.usuario.getIdsalesman());
        objRegistro.put("IDCUSTOMER", Contexto.customer.getId());
        objRegistro.put("IDTIPOVISITA", -2);
        objRegistro.put("NOTA", "REGISTRO AUTOMATICO POR RECAUDACION");
        objRegistro.put("FECHA", Utils.getStrDateTimeActual());

        objRegistro.put("FECHA_INICIO", Utils.getStrDateTime(fechaInicio));
        objRegistro.put("FECHA_FIN", Utils.getStrDateTime(fechaFin));

        objRegistro.put("ID", secuencia);
        objRegistro.put("C_LAT", Contexto.latitud);
        objRegistro.put("C_LNG", Contexto.longitud);
        objRegistro.put("NOMBREFOTO", "");
        objRegistro.put("llave", Utils.generaLlave(String.valueOf(secuencia)));
        DataAccessObject.setDatos("NOTAVISITA", objRegistro);
        ConsumeJson json = new ConsumeJson();
        if (Contexto.localizacion != null) {
            json.registrarLocalizacion(getApplicationContext());
        }
    }

    /**
     * Inserts one item row and mirrors it into itemRecaudacions, adding the invoice number that
     * the row itself does not carry; both callers pass TIPO 0.
     */
    private void guardarItemRecaudacion(int idItemRec, int idFac, int idRec, int tipo, int idCuota, int cuota, double monto, String numerofactura, Double saldo) {
        ItemRecaudacion objitemRecaudacion = new ItemRecaudacion();
        ContentValues itemRecaudacion = new ContentValues();
        itemRecaudacion.put("ID", idItemRec);
        itemRecaudacion.put("IDFAC", idFac);
        itemRecaudacion.put("IDREC", idRec);
        itemRecaudacion.put("TIPO", tipo);
        itemRecaudacion.put("IDCUOTA", idCuota);
        itemRecaudacion.put("CUOTA", cuota);
        itemRecaudacion.put("MONTO", monto);
        DataAccessObject.setDatos("ITEMRECAUDACION", itemRecaudacion);
        objitemRecaudacion.setCuota(cuota);
        objitemRecaudacion.setId(idItemRec);
        objitemRecaudacion.setIdCuota(idCuota);
        objitemRecaudacion.setIdFac(idFac);
        objitemRecaudacion.setMonto(BigDecimal.valueOf(monto));
        objitemRecaudacion.setTipo(tipo);
        objitemRecaudacion.setNumero(numerofactura);
        itemRecaudacions.add(objitemRecaudacion);
    }

    /**
     * Returns the screen to a fresh state: zero sum and pay amount, an empty document number,
     * today's date, the current time and a reloaded debt list. Runs on every resume, after each
     * saved payment line and from either answer of confirmacionYesNoCancel.
     */
    private void recargarDatos() {
        suman = BigDecimal.ZERO;
        txtSuman.setText(suman.toString());
        txtPago.setText(suman.toString());
        txtCuenta.setText("");
        txtFecha.setText(Utils.dateToString(Calendar.getInstance().getTime()));
        txtHora.setText(Utils.getStrTimeActual());
        cargarDeudas();
    }

    //    conexion device
    public void Imprimir() {
        // The chosen printer comes back through onActivityResult with REQUEST_CONNECT_DEVICE.
        Intent serverIntent = new Intent(this, PrinterList.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // The device is looked up by the MAC address that PrinterList returns and a
                    // connection attempt begins; mHandler prints the receipt once the state
                    // reports connected.
                    String address = data.getExtras().getString(PrinterList.EXTRA_DEVICE_ADDRESS);
                    con_dev = mService.getDevByMac(address);
                    mService.connect(con_dev);
                } else {
                    // Backing out of the printer list discards the payment lines, just as
                    // declining to print does.
                    listaDetallePagoPedido = new ArrayList<DetallePagoPedido>();
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth habilitado correctamente", Toast.LENGTH_LONG).show();
                } else {
                    // Refusing to turn Bluetooth on closes the whole activity.
                    finish();
                }
                break;
        }
    }


    //Imprimir Documento
    private void ImprimirRecibo(BluetoothService mService, ArrayList<DetallePagoPedido> listaDetallePagoPedido, com.zenromex.entities.Recaudacion recaudacion, ArrayList<FacturasPagadas> listaFacturasPagadas) {
        // The whole receipt repeats once per configured copy; with zero copies nothing is sent,
        // yet the payment lines are still cleared at the end.
        for (int i = 0; i < Contexto.usuario.getNumerocopiascobro(); i++) {
            try {

                // A logo that cannot be decoded or sent is only logged, and the text part of the
                // receipt is still printed.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.plastife);

                if (bmp != null) {
                    byte[] command = PrintUtils.decodeBitmap(bmp);

                    mService.write(command);
                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            }
            // Resets the printer to its default mode, centered, font B, default spacing and the
            // code page before any text; all text goes out encoded as GBK.
            mService.sendMessage("\n", "GBK");
            mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.write(BluetoothService.SELECT_FONT_B);
            mService.write(BluetoothService.SELECT_DEFAULT_SPACE);

            mService.write(BluetoothService.CODE_PAGE);

            mService.sendMessage("\n", "GBK");
            mService.sendMessage("RUC:"+Contexto.parametro.getRuc()+"\n", "GBK");
            mService.sendMessage("WEB:WWW.EMPRESA.EXAMPLE\n", "GBK");
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.sendMessage("-----COMPROBANTE DE PAGO-----\n", "GBK");
            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("#COMPROBANTE:" + recaudacion.getIdGrupo() + "\n", "GBK");
            mService.sendMessage("FECHA:" + Utils.getStrDate(recaudacion.getFecha()) + "\n", "GBK");
            mService.sendMessage("CED/RUC:" + Contexto.customer.getRuc() + "\n", "GBK");
            mService.sendMessage("NOMBRE:" + Contexto.customer.getName() + "\n", "GBK");
            mService.sendMessage("VENDEDOR:" + Contexto.usuario.getName() + "\n", "GBK");
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.sendMessage("***********FACTURAS PAGADAS***********\n", "GBK");
            // Columns are 16 and 22 wide, 38 in all, matching the 38-dash rule lines; the newline
            // sits inside the right column's text and counts toward its 22 characters.
            mService.sendMessage(String.format("%-16s%22s", "#FACTURA ", "MNT. PAGADO\n"), "GBK");


            mService.sendMessage("--------------------------------------\n", "GBK");
            mService.write(BluetoothService.ALIGN_LEFT);
            for (FacturasPagadas facturasPagadas : listaFacturasPagadas) {
                // An amount of 25.5 becomes the five characters 25.5 plus newline, right-aligned
                // in 22, so 17 spaces precede it; the invoice number is left-aligned in 16.
                mService.sendMessage(String.format("%-16s%22s", facturasPagadas.getNumeroFactura(), facturasPagadas.getMontoPagado() + "\n"), "GBK");
            }
            mService.sendMessage("\n", "GBK");
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.sendMessage("************FORMA DE PAGO*************\n", "GBK");
            mService.write(BluetoothService.ALIGN_LEFT);
            // The payment table uses columns of 12, 12 and 14, again 38 in all.
            mService.sendMessage(String.format("%-12s%12s%14s", "FORMA PAGO |", " REFERENCIA ", "| MNT. PAGADO\n"), "GBK");

            mService.sendMessage("--------------------------------------\n", "GBK");

            Double montoTotal = 0.0;
            for (DetallePagoPedido detallePagoPedido : listaDetallePagoPedido) {
                String formaPago = detallePagoPedido.getFormaPago();
                // Form names longer than 12 characters are cut to 12 so they fit the first column;
                // document numbers are not trimmed.
                if (detallePagoPedido.getFormaPago().length() > 12) {
                    formaPago = detallePagoPedido.getFormaPago().substring(0, 12);
                }

                mService.sendMessage(String.format("%-12s%12s%14s", formaPago, detallePagoPedido.getNumerodocumento(), detallePagoPedido.getMonto() + "\n"), "GBK");
                // The printed total is the sum of the payment lines, not of the paid invoices,
                // formatted through Utils.redondear.
                montoTotal = montoTotal + detallePagoPedido.getMonto();
            }
            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("--------------------------------------\n", "GBK");
            mService.sendMessage(String.format("%-15s%23s", "TOTAL PAGADO:", Utils.redondear(montoTotal) + "\n"), "GBK");
            mService.sendMessage("--------------------------------------\n", "GBK");
            mService.sendMessage("\n", "GBK");
            // Each of the three user notes prints only when non-empty; the blank lines between
            // them print either way.
            if (Contexto.usuario.getNota1().length() > 0) {
                mService.sendMessage(" " + Contexto.usuario.getNota1() + "\n", "GBK");
            }
            mService.sendMessage("\n", "GBK");
            if (Contexto.usuario.getNota2().length() > 0) {
                mService.sendMessage(" " + Contexto.usuario.getNota2() + "\n", "GBK");
            }
            mService.sendMessage("\n", "GBK");
            if (Contexto.usuario.getNota3().length() > 0) {
                mService.sendMessage(" " + Contexto.usuario.getNota3() + "\n", "GBK");
            }
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("Firma Cliente:_______________________\n", "GBK");
            mService.sendMessage("\n", "GBK");

            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
        }
        // The parameter shadows the field, so this clears the field; the handler passed that same
        // field's list in, so the lines just printed are the ones dropped.
        this.listaDetallePagoPedido = new ArrayList<DetallePagoPedido>();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for high-accuracy updates every 5 s and never faster than every 3 s, delivered to
        // onLocationChanged until onStop disconnects the client.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5 * 1000)
                .setFastestInterval(3 * 1000);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        // The last known location may be null right after connecting, in which case nothing is
        // recorded until the first update arrives.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if(mLocation != null){
            latitud = mLocation.getLatitude();
            longitud = mLocation.getLongitude();
            Contexto.longitud = longitud;
            Contexto.latitud = latitud;
            Contexto.location = mLocation;
            Localizacion localizacion = Contexto.localizacion;

            // Accuracy, bearing and speed are cut to whole numbers by intValue, so an accuracy of
            // 12.8 m is stored as 12.
            localizacion.setAccuracy(Double.valueOf(mLocation.getAccuracy()).intValue());
            localizacion.setDirection(Float.valueOf(mLocation.getBearing()).intValue());

            if(Contexto.location != null){
                localizacion.setDistance(mLocation.distanceTo(Contexto.location));
            }

            localizacion.setEventType("none");
            localizacion.setExtraInfo1("Recaudación");

            localizacion.setLatitude(mLocation.getLatitude());
            localizacion.setLongitude(mLocation.getLongitude());
            localizacion.setLocationMethod(mLocation.getProvider());
            localizacion.setPhoneNumber("");
            localizacion.setSpeed(Double.valueOf(mLocation.getSpeed() * 1).intValue());

            Contexto.location = mLocation;
            Contexto.localizacion = localizacion;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitud = location.getLatitude();
        longitud = location.getLongitude();
        Contexto.longitud = longitud;
        Contexto.latitud = latitud;
        Localizacion localizacion = Contexto.localizacion;

        localizacion.setAccuracy(Double.valueOf(location.getAccuracy()).intValue());
        localizacion.setDirection(Float.valueOf(location.getBearing()).intValue());

        // Contexto.location still holds the previous fix here, because it is replaced only at the
        // end, so the distance runs from the last fix to this one.
        if(Contexto.location != null){
            localizacion.setDistance(location.distanceTo(Contexto.location));
        }

        localizacion.setEventType("none");
        localizacion.setExtraInfo1("Recaudación");

        localizacion.setLatitude(location.getLatitude());
        localizacion.setLongitude(location.getLongitude());
        localizacion.setLocationMethod(location.getProvider());
        localizacion.setPhoneNumber("");
        localizacion.setSpeed(Double.valueOf(location.getSpeed() * 1).intValue());

        Contexto.location = location;
        Contexto.localizacion = localizacion;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended client is reconnected at once, and onConnected then requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here pairs with the disconnect in onStop, so location updates run only
        // between start and stop.
        mGoogleApiClient.connect();

        try {
            // When mService was never created this call throws, and the empty catch skips the
            // Bluetooth prompt.
            if (!mService.isBTopen()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Binds each debt to a checkbox row; ticking or unticking changes the shared suman and copies
     * it into the sum and pay fields.
     */
    public class DeudaAdapter extends ArrayAdapter<Cxc> {
        private final Activity context;
        private final ArrayList<Cxc> deudasList;

        public DeudaAdapter(Activity context, int idLayout, ArrayList<Cxc> deudasList) {
            super(context, idLayout, deudasList);
            this.context = context;
            this.deudasList = deudasList;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new holder is built on every call and its views looked up again; the recycled
            // branch only retags the old holder's checkbox, which gets tagged again further down.
            final ViewHolder vHolder = new ViewHolder();
            if (view == null) {
                view = context.getLayoutInflater().inflate(R.layout.rowdeuda_checkbox, null);
            } else {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.checkbox.setTag(deudasList.get(position));
            }
            vHolder.lblNumero = (TextView) view.findViewById(R.id.lblNumero);
            vHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
            vHolder.lblSaldoDeuda = (TextView) view.findViewById(R.id.lblSaldoDeuda);
            vHolder.lblMonto = (TextView) view.findViewById(R.id.lblMonto);
            vHolder.lblFechaVenc = (TextView) view.findViewById(R.id.lblFechaVenc);
            vHolder.lblFechaEm = (TextView) view.findViewById(R.id.lblFechaEm);
            vHolder.txtSecuencia = (TextView) view.findViewById(R.id.txtSecuencia);

            vHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The debt comes from the checkbox tag, which is reset on every bind, so a
                    // recycled row changes the debt it currently shows.
                    Cxc deuda = (Cxc) vHolder.checkbox.getTag();
                    deuda.setSelected(((CheckBox) v).isChecked());
                    if (((CheckBox) v).isChecked()) {
                        // Ticking balances 100 and 80 makes the sum 180, and unticking the first
                        // leaves 80; the pay amount is overwritten each time, replacing any amount
                        // typed by hand.
                        suman = suman.add(BigDecimal.valueOf(deuda.getSaldo().doubleValue()));
                        vHolder.checkbox.setChecked(true);
                    } else {
                        suman = suman.subtract(BigDecimal.valueOf(deuda.getSaldo().doubleValue()));
                        vHolder.checkbox.setChecked(false);
                    }
                    txtSuman.setText(suman.toString());
                    txtPago.setText(suman.toString());
                    txtHora.setText(Utils.getStrTimeActual());
                }
            });

            view.setTag(vHolder);
            vHolder.checkbox.setTag(deudasList.get(position));
            ViewHolder holder = (ViewHolder) view.getTag();
            Date fechahoy = new Date();

            // Green marks a debt owned by the logged-in salesman, red one owned by someone else.
            if (deudasList.get(position).getIdSalesman() == Contexto.usuario.getIdsalesman()) {
                holder.txtSecuencia.setBackgroundColor(Color.GREEN);
            } else {
                holder.txtSecuencia.setBackgroundColor(Color.RED);
            }

            if (deudasList.get(position).getColor() == 0) {
                // Both dates go through string formatting and back, dropping the time of day, so a
                // debt due today is not overdue; only earlier due dates turn red.
                if (Utils.stringToDate(Utils.dateToString(deudasList.get(position).getVence())).before(Utils.stringToDate(Utils.dateToString(fechahoy)))) {
                    holder.lblNumero.setTextColor(Color.RED);
                    holder.lblFechaVenc.setTextColor(Color.RED);
                    holder.lblSaldoDeuda.setTextColor(Color.RED);
                    holder.lblFechaEm.setTextColor(Color.RED);
                    holder.lblMonto.setTextColor(Color.RED);
                } else {
                    holder.lblNumero.setTextColor(Color.BLACK);
                    holder.lblNumero.setTypeface(null, Typeface.NORMAL);
                    holder.lblFechaVenc.setTextColor(Color.BLACK);
                    holder.lblFechaVenc.setTypeface(null, Typeface.NORMAL);
                    holder.lblSaldoDeuda.setTextColor(Color.BLACK);
                    holder.lblSaldoDeuda.setTypeface(null, Typeface.NORMAL);
                    holder.lblFechaEm.setTextColor(Color.BLACK);
                    holder.lblFechaEm.setTypeface(null, Typeface.NORMAL);
                    holder.lblMonto.setTextColor(Color.BLACK);
                    holder.lblMonto.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                // A non-zero color flag overrides the overdue check and shows the row bold in the
                // primary color.
                holder.lblNumero.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.lblNumero.setTypeface(null, Typeface.BOLD);
                holder.lblFechaVenc.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.lblFechaVenc.setTypeface(null, Typeface.BOLD);
                holder.lblSaldoDeuda.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.lblSaldoDeuda.setTypeface(null, Typeface.BOLD);
                holder.lblFechaEm.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.lblFechaEm.setTypeface(null, Typeface.BOLD);
                holder.lblMonto.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.lblMonto.setTypeface(null, Typeface.BOLD);
            }
            try {
                // Shows the part after the first dash, so 001-002-345 shows 002; a number without
                // a dash throws on index 1 and is shown whole.
                holder.lblNumero.setText(deudasList.get(position).getNumero().split("-")[1]);
            } catch (Exception err) {
                holder.lblNumero.setText(deudasList.get(position).getNumero());
            }
            holder.lblSaldoDeuda.setText(Utils.redondear(deudasList.get(position).getSaldo()));
            // The checkbox is restored from the debt's flag on every bind, so ticks survive
            // scrolling and recycling.
            holder.checkbox.setChecked(deudasList.get(position).isSelected());
            holder.lblMonto.setText(Utils.redondear(deudasList.get(position).getTotal()));
            DateTime fechaVence = new DateTime(deudasList.get(position).getVence());
            DateTime fechaActual = new DateTime(new Date());
            // Days from today to the due date: a positive count means not yet due and shows 0,
            // otherwise the overdue days show, so a debt due 10 days ago gives -10 and shows 10.
            Days d = Days.daysBetween(fechaActual, fechaVence);
            int days = d.getDays();
            if (days > 0) {
                days = 0;
            } else {
                days = Math.abs(days);
            }
            holder.lblFechaVenc.setText(Utils.dateToStringM(deudasList.get(position).getVence()));
            // This replaces the formatted due date set just before, so the label ends up showing
            // the overdue day count.
            holder.lblFechaVenc.setText(""+days);
            holder.lblFechaEm.setText(Utils.dateToStringM(deudasList.get(position).getFecha()));
            return view;
        }
    }

    /**
     * Row views of one debt; DeudaAdapter stores an instance as each row's tag.
     */
    static class ViewHolder {
        protected TextView lblNumero;
        protected CheckBox checkbox;
        protected TextView lblFechaVenc;
        protected TextView lblFechaEm;
        protected TextView lblSaldoDeuda;
        protected TextView txtSecuencia;
        protected TextView lblMonto;
    }

    /**
     * Opens the payment-lines dialog. Its total fields are bound to activity fields that
     * totalizarPagos reads, so they must be assigned before the first totalizarPagos call below.
     * Lines go into the shared listaDetallePagoPedido, and OK copies their sum into the pay
     * amount.
     */
    private void gestionarPagos() {
        // Any exception while building the dialog is swallowed, so the dialog simply does not
        // appear.
        try {

            final LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.activity_recaudacion, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set the payments layout to the alertdialog builder
            alertDialogBuilder.setView(promptsView);

            txtTotalUno = (TextView) promptsView.findViewById(R.id.txtTotal);
            txtTotalPagado = (TextView) promptsView.findViewById(R.id.txtTotalPagado);
            txtPorPagar = (TextView) promptsView.findViewById(R.id.txtPorPagar);
            txtTotalDeuda = (TextView) promptsView.findViewById(R.id.txtTotalDeuda);
            final EditText txtMonto = (EditText) promptsView.findViewById(R.id.txtMonto);
            final EditText txtNumero = (EditText) promptsView.findViewById(R.id.txtNumero);
            final EditText txtNumCta = (EditText) promptsView.findViewById(R.id.txtNumCta);
            final Spinner cboTarjetas = (Spinner) promptsView.findViewById(R.id.cboTarjetas);
            final Spinner cboFP = (Spinner) promptsView.findViewById(R.id.cboFP);
            lstPagos = (ListView) promptsView.findViewById(R.id.lstPagos);

            ImageButton btnAgregar = (ImageButton) promptsView.findViewById(R.id.btnAgregar);

            Utils.setAdapterSpinnerCatalogo(cboTarjetas, "BANK", this);
            Utils.setAdapterSpinnerCatalogo(cboFP, "FORMASPAGO", this);
            DetallePagoAdapter adapter = new DetallePagoAdapter(this, R.layout.listapagospedido, listaDetallePagoPedido);
            lstPagos.setAdapter(adapter);

            // Total debt comes from the screen total, and the amount to pay from txtPago, which by
            // default is the ticked sum.
            txtTotalDeuda.setText(txtTotal.getText());
            txtTotalUno.setText(txtPago.getText().toString());

            totalPagado = totalizarPagos();

            btnAgregar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the amount is required; the number, the account and the second
                        // spinner are read as they stand, even when hidden.
                        if (txtMonto.getText().toString().length() > 0) {
                            DetallePagoPedido detallePagoPedido = new DetallePagoPedido();
                            Cursor c = (Cursor) cboFP.getSelectedItem();
                            detallePagoPedido.setFormaPago(c.getString(1));
                            detallePagoPedido.setIdFormaPago(c.getInt(0));
                            detallePagoPedido.setMonto(Double.valueOf(txtMonto.getText().toString()));
                            detallePagoPedido.setNumeroCuenta(txtNumCta.getText().toString());
                            detallePagoPedido.setNumerodocumento(txtNumero.getText().toString());
                            // The second spinner holds banks, tax codes or cards depending on the
                            // form chosen, so the id saved as IdBanco belongs to whichever catalog
                            // was loaded.
                            detallePagoPedido.setIdBanco(((Cursor) cboTarjetas.getSelectedItem()).getInt(0));
                            listaDetallePagoPedido.add(detallePagoPedido);
                            DetallePagoAdapter adapter = new DetallePagoAdapter(Activity_Deudas.this, R.layout.listapagospedido, listaDetallePagoPedido);
                            lstPagos.setAdapter(adapter);
                            txtMonto.setText("");
                            txtNumCta.setText("");
                            txtNumero.setText("");
                            Double total = totalizarPagos();
                            totalPagado = total;
                            txtTotalPagado.setText(Utils.doubleToString(total));
                            // With a pay amount of 180 and lines of 100 and 50, paid is 150 and 30
                            // remain; a further line of 50 makes 200 and triggers the warning, but
                            // the line is kept.
                            totalFactura = Double.valueOf(txtTotalUno.getText().toString());
                            Double porpagar = totalFactura - total;
                            txtPorPagar.setText(Utils.doubleToString(porpagar));
                            if (total > totalFactura || total > Double.valueOf(txtTotalDeuda.getText().toString())) {
                                Utils.alert(Activity_Deudas.this, "El valor supera el monto seleccionado a pagar y/o monto total de la deuda");
                            }
                        } else {
                            Utils.alert(Activity_Deudas.this, "Complete los datos");
                        }

                    } catch (Exception e) {
                        // A non-numeric amount fails before the line is added and ends here with a
                        // generic alert; a failure after the add leaves the line in the list.
                        Utils.alert(Activity_Deudas.this, "datos mas ingresados");
                    }
                }
            });
            cboFP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Cursor c = (Cursor) parent.getItemAtPosition(position);
                    String label = c.getString(1);
                    // Cheque, deposit and transfer show bank, number and account; the two
                    // retentions show a code catalog and the number; credit card shows the card
                    // catalog; any other form shows only the number.
                    if (label.equalsIgnoreCase("CHEQUE") || label.equalsIgnoreCase("DEPOSITO")
                            || label.equalsIgnoreCase("TRANSFERENCIA")) {
                        cboTarjetas.setVisibility(View.VISIBLE);
                        txtNumero.setVisibility(View.VISIBLE);
                        txtNumCta.setVisibility(View.VISIBLE);
                        Utils.setAdapterSpinnerCatalogo(cboTarjetas, "BANK", Activity_Deudas.this);
                    } else if (label.equalsIgnoreCase("RETENCION TAX")) {
                        cboTarjetas.setVisibility(View.VISIBLE);
                        txtNumero.setVisibility(View.VISIBLE);
                        txtNumCta.setVisibility(View.GONE);
                        Utils.setAdapterSpinnerCatalogo(cboTarjetas, "CODIGOSRI", Activity_Deudas.this);
                    } else if (label.equalsIgnoreCase("RETENCION FUENTE")) {
                        cboTarjetas.setVisibility(View.VISIBLE);
                        txtNumero.setVisibility(View.VISIBLE);
                        txtNumCta.setVisibility(View.GONE);
                        Utils.setAdapterSpinnerCatalogo(cboTarjetas, "CODIGOS_FTE", Activity_Deudas.this);
                    } else if (label.equalsIgnoreCase("TARJETA CREDITO")) {
                        cboTarjetas.setVisibility(View.VISIBLE);
                        txtNumero.setVisibility(View.VISIBLE);
                        txtNumCta.setVisibility(View.VISIBLE);
                        Utils.setAdapterSpinnerCatalogo(cboTarjetas, "TARJETAS", Activity_Deudas.this);
                    } else {
                        cboTarjetas.setVisibility(View.GONE);
                        txtNumero.setVisibility(View.VISIBLE);
                        txtNumCta.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // saldarDeudas then checks and confirms this copied sum of the lines, not
                        // the ticked sum.
                        public void onClick(DialogInterface dialog, int id) {
                            // use the total paid as the amount to pay
                            txtPago.setText(totalPagado.toString());
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * posicion keeps the row index that the delete button removes.
     */
    static class ViewHolderDetallePago {
        TextView txtFormaPago;
        TextView txtNumero;
        TextView txtMonto;
        int posicion;
        ImageButton btnEliminar;
    }

    /**
     * Lists payment lines; built with listaDetallePagoPedido, so deleting here removes from the
     * same list that is saved and printed.
     */
    private class DetallePagoAdapter extends ArrayAdapter<DetallePagoPedido> {
        private ArrayList<DetallePagoPedido> detalle;

        public DetallePagoAdapter(Context context, int textViewResourceId,
                             ArrayList<DetallePagoPedido> detalle) {
            super(context, textViewResourceId, detalle);
            this.detalle = detalle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Inflates only when no recycled row is given.
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listapagospedido, null);
            }

            // The holder is rebuilt per bind and never stored as a tag; its posicion captures this
            // call's position for the delete listener.
            final ViewHolderDetallePago holder = new ViewHolderDetallePago();
            holder.txtFormaPago = (TextView) v.findViewById(R.id.txtFP);
            holder.txtNumero = (TextView) v.findViewById(R.id.txtNumero);
            holder.txtMonto = (TextView) v.findViewById(R.id.txtMonto);
            holder.btnEliminar = (ImageButton) v.findViewById(R.id.btnEliminar);
            holder.posicion = position;

            DetallePagoPedido linea = detalle.get(position);
            if (linea != null) {
                if (holder.txtFormaPago != null) {
                    holder.txtFormaPago.setText(linea.getFormaPago());
                }
                if (holder.txtNumero != null) {
                    holder.txtNumero.setText(linea.getNumerodocumento());
                }
                if (holder.txtMonto != null) {
                    // The amount is shown as the plain Double text, so 50 appears as 50.0.
                    holder.txtMonto.setText(linea.getMonto().toString());
                }
            }

            holder.btnEliminar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConfirmarAccion("Esta seguro que desea eliminar?",
                            "Confirmar Eliminaci" + "\u00f3n");
                }

                public void ConfirmarAccion(String mensaje, String titulo) {
                    AlertDialog.Builder confirmBox = new AlertDialog.Builder(Activity_Deudas.this);
                    confirmBox.setMessage(mensaje);

                    confirmBox.setCancelable(false);

                    confirmBox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            continuarEliminar = true;
                            // Removes by the captured position, then rebuilds the adapter and the
                            // totals so the paid and remaining fields and totalPagado follow.
                            detalle.remove(holder.posicion);
                            DetallePagoAdapter adapter = new DetallePagoAdapter(Activity_Deudas.this, R.layout.listapagospedido, detalle);
                            lstPagos.setAdapter(adapter);
                            totalPagado = totalizarPagos();
                            dialog.cancel();
                        }
                    });
                    confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            continuarEliminar = false;
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = confirmBox.create();
                    alert.setTitle(titulo);
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.show();
                }
            });
            return v;
        }
    }

    /**
     * Sums every payment line, writes the paid and remaining amounts into the dialog and returns
     * the paid sum. It needs txtTotalUno, txtTotalPagado and txtPorPagar bound by gestionarPagos,
     * and txtTotalUno must hold a number or Double.valueOf throws.
     */
    private Double totalizarPagos() {
        Double total = Double.valueOf(0);
        for (DetallePagoPedido detalle : listaDetallePagoPedido)
            total = total + detalle.getMonto();
        totalFactura = Double.valueOf(txtTotalUno.getText().toString());
        txtTotalPagado.setText(Utils.doubleToString(total));
        // Remaining is the amount to pay minus the paid sum, and it goes negative when the lines
        // exceed it: 180 - 200 = -20.
        Double porpagar = totalFactura - total;
        txtPorPagar.setText(Utils.doubleToString(porpagar));
        return total;
    }

    /**
     * These point at the views of the dialog most recently opened by gestionarPagos.
     */
    private ListView lstPagos;
    TextView txtTotalUno;
    TextView txtTotalPagado;
    TextView txtPorPagar;
    TextView txtTotalDeuda;

    /**
     * Public one-View form so that a layout click handler can open the payments dialog.
     */
    public void gestionarPagos(View view) {
        gestionarPagos();
    }
}
