/*
 * Shows a report of collections for a date range in one of three views picked by radio buttons,
 * and prints two of those views on a Bluetooth receipt printer. ObtenerCampos binds the widgets,
 * and getRecaudaciones uses them to load rows from DataAccessObject into listaRecaudaciones, bind
 * one of two adapters and show the total. Printing takes several steps: Imprimir opens
 * PrinterList, onActivityResult connects to the chosen device, and mHandler prints the loaded list
 * once the service reports it is connected. The radio button checked at that moment picks the
 * layout. Both date buttons share year_x, month_x and day_x, filling them from their text field
 * before the picker opens.
 */
package com.zenromex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Customer;
import com.zenromex.entities.Recaudacion;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.BluetoothService;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.PrintUtils;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One screen that keeps the query result, the printer service and the date-picker state in its
 * fields, and shares them among the search, print and list-row handlers.
 */
public class ReporteCobros extends AppCompatActivity {

    EditText txtFecha, txtFechaFin;
    TextView txtTotal;
    ImageButton btnBuscar,btnImprimir,btnFecha,btnFechaFin;
    LinearLayout layoutFormaPago,layoutListaCliente;
    ListView listRecaudaciones;
    /**
     * Rows from the latest search; null until the first search, so Imprimir does nothing before
     * one. The handler prints whatever list is here when the connection comes up.
     */
    ArrayList<Recaudacion> listaRecaudaciones;

        /**
         * Device looked up from the MAC address that PrinterList returns; set in onActivityResult
         * just before connecting.
         */
        BluetoothDevice con_dev = null;
    /**
     * Request codes that onActivityResult uses to tell the Bluetooth-enable result from the
     * printer-choice result.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    RadioButton rbLC,rbLFP,rbGFP;

    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Dialog ids: onCreateDialog builds a start-date picker for 0 and an end-date picker for 1.
     */
    static final int DILOG_id = 0;
    static final int DILOG_id_1 = 1;
    /**
     * Shared date scratch: the buttons store a zero-based month here, the date-set listeners a
     * one-based one. The managed-dialog API calls onCreateDialog only on the first showDialog for
     * an id, so these values seed each picker only when it is first built.
     */
    int year_x,month_x,day_x;

    // service for bluetooth connection
    BluetoothService mService = null;

    public boolean continuarEliminar=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_cobros);
        // Must follow setContentView, and must come before showDialogOnButtonClick, which attaches
        // listeners to the buttons found here.
        ObtenerCampos();
        showDialogOnButtonClick();

        // Only printer setting 1 creates the service; for any other value mService stays null.
        if (Contexto.usuario.getImpresora()==1){
            mService = new BluetoothService(this, mHandler);
            // Bluetooth is not available
            if (!mService.isAvailable()) {
                // The screen stays open without Bluetooth; the report can still be searched, only
                // printing needs the adapter.
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            }
        }

    }
    @Override protected void onStart() {
        super.onStart();
        // With no service (printer setting not 1), the call on mService throws
        // NullPointerException, which the empty catch swallows, so no enable request is made.
        try{
            if (!mService.isBTopen()) {
                // The user's answer comes back to onActivityResult as REQUEST_ENABLE_BT, and
                // refusing closes this screen.
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        }catch (Exception err){
        }
    }

    /**
     * Looks up every widget used later, so it must run after setContentView. Both date fields
     * start with the current date string from Utils.
     */
    public void ObtenerCampos() {
        txtFecha = (EditText) findViewById(R.id.txtFecha);
        txtFechaFin= (EditText) findViewById(R.id.txtFechaFin);
        txtTotal=(TextView)findViewById(R.id.txtTotal);
        btnBuscar = (ImageButton)findViewById(R.id.btnBuscar);
        btnImprimir= (ImageButton) findViewById(R.id.btnImprimir);
        btnFecha = (ImageButton) findViewById(R.id.btnFecha);
        btnFechaFin=(ImageButton) findViewById(R.id.btnFechaFin);
        txtFecha.setText(Utils.getStrDateActual());
        txtFechaFin.setText(Utils.getStrDateActual());
        listRecaudaciones = (ListView)findViewById(R.id.listCobros);

        layoutFormaPago=(LinearLayout)findViewById(R.id.layoutFormaPago);
        layoutListaCliente=(LinearLayout)findViewById(R.id.layoutListaCliente);
        rbLC=(RadioButton)findViewById(R.id.rbLC);
        rbLFP=(RadioButton)findViewById(R.id.rbLFP);
        rbGFP=(RadioButton)findViewById(R.id.rbGFP);
    }



    /**
     * Attaches the click handlers that open the start and end date pickers, each seeded from its
     * own text field.
     */
    public void showDialogOnButtonClick() {

        btnFecha.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Text is split on '-' as year, month, day; a month field of "03" becomes
                        // month_x 2, because DatePickerDialog counts months from zero.
                        String fecha=txtFecha.getText().toString();
                        try {
                            year_x = Integer.parseInt(fecha.split("-")[0]);
                            month_x = Integer.parseInt(fecha.split("-")[1]) - 1;
                            day_x = Integer.parseInt(fecha.split("-")[2]);
                        } catch (Exception err) {
                            Calendar c = Calendar.getInstance();
                            year_x = c.get(Calendar.YEAR);
                            month_x = c.get(Calendar.MONTH);
                            day_x = c.get(Calendar.DAY_OF_MONTH);
                        }
                        // DILOG_id routes through onCreateDialog to dPickerListener, which writes
                        // the result back into txtFecha.
                        showDialog(DILOG_id);

                    }
                });

        btnFechaFin.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same parsing as the start button, but reads txtFechaFin and opens the
                        // picker whose listener writes txtFechaFin.
                        String fecha=txtFechaFin.getText().toString();
                        try {
                            year_x = Integer.parseInt(fecha.split("-")[0]);
                            month_x = Integer.parseInt(fecha.split("-")[1]) - 1;
                            day_x = Integer.parseInt(fecha.split("-")[2]);
                        } catch (Exception err) {
                            Calendar c = Calendar.getInstance();
                            year_x = c.get(Calendar.YEAR);
                            month_x = c.get(Calendar.MONTH);
                            day_x = c.get(Calendar.DAY_OF_MONTH);
                        }
                        showDialog(DILOG_id_1);

                    }
                });

    }
    /**
     * Maps each dialog id to a picker with its own listener, seeded from the shared year_x,
     * month_x and day_x; an unknown id gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DILOG_id) {
            return new DatePickerDialog(this, dPickerListener, year_x, month_x, day_x);
        }else
        if (id == DILOG_id_1) {
            return new DatePickerDialog(this, dPickerListener2, year_x, month_x, day_x);
        }else {
            return null;
        }

    }
    /**
     * Writes the picked date into txtFecha as year-month-day, padding month and day to two digits.
     * For monthOfYear 2 and day 7 the text ends in "-03-07", which the button parser reads back as
     * month 2.
     */
    private DatePickerDialog.OnDateSetListener dPickerListener
            = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            year_x = year;
            // From here month_x is one-based, unlike the button handlers' value; that is harmless
            // because every button click parses the text again.
            month_x = monthOfYear + 1;
            day_x = dayOfMonth;
            txtFecha.setText(
                    year_x + "-" + ((month_x<10)?"0"+month_x:month_x) + "-" + ((day_x<10)?"0"+day_x:day_x));
        }
    };

    /**
     * Same as dPickerListener but writes into txtFechaFin, the end of the range.
     */
    private DatePickerDialog.OnDateSetListener dPickerListener2
            = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            year_x = year;
            month_x = monthOfYear + 1;
            day_x = dayOfMonth;
            txtFechaFin.setText(
                    year_x + "-" + ((month_x<10)?"0"+month_x:month_x) + "-" + ((day_x<10)?"0"+day_x:day_x));
        }

    };


    /**
     * Adds up getMonto of every loaded row, voided rows with getVoId 1 included, and shows the sum
     * through Utils.doubleToString. An empty list shows a total of zero.
     */
    public void Totalizar(){
        Double total=0.00;
        for (Recaudacion recaudacion:listaRecaudaciones){
            total=total+recaudacion.getMonto().doubleValue();
        }
        txtTotal.setText("Total: $ "+Utils.doubleToString(total));
    }

    /**
     * View-taking overload so the search can be wired as a click handler; it only delegates.
     */
    public void getRecaudaciones(View v){
        getRecaudaciones();
    }
    /**
     * The checked radio button picks the query and the view. rbLC loads per-customer rows for both
     * dates with arguments 0 and "". rbLFP and rbGFP call getRecaudacionesFP with 2 and 1
     * respectively, using only the start date. Any exception is shown as an alert and leaves the
     * previous adapter in place.
     */
    public void getRecaudaciones(){
        try{

            if (rbLC.isChecked()){
                btnImprimir.setVisibility(View.VISIBLE);
                layoutListaCliente.setVisibility(View.VISIBLE);
                layoutFormaPago.setVisibility(View.GONE);

                listaRecaudaciones=new ArrayList<>();

                listaRecaudaciones= DataAccessObject.getRecaudaciones(
                        0, txtFecha.getText().toString(), txtFechaFin.getText().toString(),"");
                // The customer adapter lays out rows with the reporte_deudas layout and colours
                // them by sync and void state.
                RecaudacionAdapter adapter=new RecaudacionAdapter(this,R.layout.reporte_deudas,listaRecaudaciones);
                listRecaudaciones.setAdapter(adapter);
            }else if (rbLFP.isChecked()){
                // Printing is hidden for this view because mHandler has no print branch for rbLFP.
                btnImprimir.setVisibility(View.GONE);
                layoutListaCliente.setVisibility(View.GONE);
                layoutFormaPago.setVisibility(View.VISIBLE);

                listaRecaudaciones=new ArrayList<>();
                listaRecaudaciones= DataAccessObject.getRecaudacionesFP(
                        2, txtFecha.getText().toString());
                // The payment-form adapter shows date, payment-form name and amount for each row.
                RecaudacionAdapterFP adapter=new RecaudacionAdapterFP(this,R.layout.reporte_deudas_formas_pago,listaRecaudaciones);
                listRecaudaciones.setAdapter(adapter);
            }else if (rbGFP.isChecked()) {
                btnImprimir.setVisibility(View.VISIBLE);
                layoutListaCliente.setVisibility(View.GONE);
                layoutFormaPago.setVisibility(View.VISIBLE);
                layoutListaCliente.setVisibility(View.GONE);
                layoutFormaPago.setVisibility(View.VISIBLE);

                listaRecaudaciones=new ArrayList<>();
                listaRecaudaciones= DataAccessObject.getRecaudacionesFP(
                        1, txtFecha.getText().toString());
                RecaudacionAdapterFP adapter=new RecaudacionAdapterFP(this,R.layout.reporte_deudas_formas_pago,listaRecaudaciones);
                listRecaudaciones.setAdapter(adapter);
            }
            // Runs after whichever branch ran; if no button is checked it totals the list from the
            // previous search.
            Totalizar();
        }catch (Exception err){
            Utils.alert(this,err.getMessage());
        }
    }

    public void Imprimir(View v){

        // Only a user with a printer (setting 1) has the Bluetooth service to print with.
        if (listaRecaudaciones != null && mService != null) {
            // Only picks a device here; the receipt is written later by mHandler after connection.
            // A non-null but empty list reaches ImprimirCobros, which then shows an alert.
            Intent serverIntent = new Intent(this, PrinterList.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the two requests started by this screen: choosing a printer and enabling
        // Bluetooth.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // PrinterList returns the device MAC under EXTRA_DEVICE_ADDRESS. The
                    // connection result comes back asynchronously as messages to mHandler; a
                    // cancelled choice does nothing.
                    String address = data.getExtras()
                            .getString(PrinterList.EXTRA_DEVICE_ADDRESS);
                    con_dev = mService.getDevByMac(address);
                    mService.connect(con_dev);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth habilitado correctamente",Toast.LENGTH_LONG).show();
                } else {
                    // Declining to turn on Bluetooth closes the report screen.
                    finish();
                }
                break;
        }
    }


    // what: 1 cambio de estado (arg1 = estado, 3 conectado), 5 conexion perdida, 6 no se pudo conectar
    private final Handler mHandler = new Handler() {
        // Created with no Looper argument during field setup on the main thread, so messages are
        // handled on the UI thread and may touch widgets. Printing starts on the connected state
        // and reads the radio buttons as they are at that moment.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(getApplicationContext(), "Connect successful", Toast.LENGTH_SHORT).show();
                            // Each successful connection prints again; with rbLFP checked nothing
                            // is printed.
                            if (rbLC.isChecked()) {
                                ImprimirCobros(mService, listaRecaudaciones);
                            }else if (rbGFP.isChecked()) {
                                ImprimirCobrosFP(mService, listaRecaudaciones);
                            }
                            break;
                        // These states only log; the user sees nothing until connected or failed.
                        case 1:
                        case BluetoothService.STATE_NONE:
                            Log.d("\u00c0\u00b6\u00d1\u00c0\u00b5\u00f7\u00ca\u00d4", "\u00b5\u00c8\u00b4\u00fd\u00c1\u00ac\u00bd\u00d3.....");
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("\u00c0\u00b6\u00d1\u00c0\u00b5\u00f7\u00ca\u00d4", "\u00d5\u00fd\u00d4\u00da\u00c1\u00ac\u00bd\u00d3.....");
                            break;
                    }
                    break;
                // Lost or failed connections only show a toast; there is no retry, and the user
                // must press print again.
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getApplicationContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };



    /**
     * Writes a receipt to the connected printer: a logo, printer setup, a header with RUC, seller
     * and date range, then the current rows and the voided rows, each with a total. The parameters
     * share the fields' names and shadow them, so the list passed in is what prints.
     */
    private void ImprimirCobros(BluetoothService mService, ArrayList<Recaudacion> listaRecaudaciones) {

        try {

            // An empty list sends nothing and shows an alert; all printer writes sit inside this
            // branch.
            if (listaRecaudaciones.size() > 0) {
                // The logo has its own try, so a missing drawable or a decode error is only logged
                // and the text part still prints.
                try {
                        mService.write(BluetoothService.ALIGN_CENTER);
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.plastife);
                        if (bmp != null) {
                            // PrintUtils turns the bitmap into a raw byte command sent as is,
                            // while text goes through sendMessage with the GBK encoding.
                            byte[] command = PrintUtils.decodeBitmap(bmp);

                            mService.write(command);
                        } else {
                            Log.e("Print Photo error", "the file isn't exists");
                        }
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.e("PrintTools", "the file isn't exists");
                }
                mService.sendMessage("\n", "GBK");

                // Resets print mode, font, spacing and code page before any text, so the header
                // does not inherit settings from the image output.
                mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
                mService.write(BluetoothService.ALIGN_CENTER);
                mService.write(BluetoothService.SELECT_FONT_B);
                mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
                mService.write(BluetoothService.CODE_PAGE);
                mService.sendMessage("\n", "GBK");

                mService.sendMessage("RUC:"+Contexto.parametro.getRuc() + "\n", "GBK");
                mService.sendMessage("\n", "GBK");

                mService.sendMessage("WEB:WWW.EMPRESA.EXAMPLE\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);
                mService.sendMessage("FECHA INICIO:" + txtFecha.getText().toString()+ "\n", "GBK");
                mService.sendMessage("FECHA FIN:" + txtFechaFin.getText().toString()+ "\n", "GBK");

                mService.sendMessage("VENDEDOR:" + Contexto.usuario.getName() + "\n", "GBK");


                mService.sendMessage("\n", "GBK");
                mService.write(BluetoothService.ALIGN_CENTER);
                mService.sendMessage("-----REPORTE DE COBROS-----\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);

                // First pass: getVoId 1 counts as voided, any other value as current, giving the
                // count and sum for each section.
                int recVigentes=0;
                int recAnuladas=0;
                Double totalVigente=0.00;
                Double totalAnulado=0.00;

                for (Recaudacion recaudacion : listaRecaudaciones) {
                    if (recaudacion.getVoId()==1){
                        recAnuladas++;
                        // The amount is turned into a Double through its string form; rounding
                        // happens only when printing, through Utils.redondear.
                        totalAnulado=totalAnulado+Double.valueOf(recaudacion.getMonto().toString());
                    }else {
                        recVigentes++;
                        totalVigente=totalVigente+Double.valueOf(recaudacion.getMonto().toString());
                    }
                }

                //imprimir las recaudaciones pagadas
                if (recVigentes>0){
                    mService.write(BluetoothService.ALIGN_CENTER);
                    mService.sendMessage("VIGENTES\n", "GBK");
                    mService.write(BluetoothService.ALIGN_LEFT);
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    // Column widths 11+1+15+1+10 make a 38-character row. In data rows the last
                    // field carries the newline, so an amount "12.50" plus newline is 6 characters
                    // and gets 4 leading spaces.
                    mService.sendMessage(String.format("%11s%1s%15s%1s%10s", "   FECHA   ", "|", "    CLIENTE    ", "|", "MNT.PAGADO\n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    for (Recaudacion recaudacion : listaRecaudaciones) {
                        String cliente=recaudacion.getCliente().getName();
                        // Names longer than 15 characters are cut to 15 so each row stays on one
                        // line; shorter names are padded on the left by %15s.
                        if (cliente.length()>15){
                            cliente=cliente.substring(0,15);
                        }
                        // Only rows with getVoId 0 are listed under the current section.
                        if (recaudacion.getVoId()==0) {
                            mService.sendMessage(String.format("%11s%1s%15s%1s%10s", Utils.dateToString(recaudacion.getFecha()), "|", cliente, "|", Utils.redondear(Double.valueOf(recaudacion.getMonto().toString())) + "\n"), "GBK");
                        }
                    }


                    mService.sendMessage("--------------------------------------\n", "GBK");
                    // The label is padded to 16 and the total with its newline right-aligned in
                    // 22, so the total line is also 38 wide.
                    mService.sendMessage(String.format("%16s%22s", " TOTAL PAGADO:", Utils.redondear(totalVigente)+ "\n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                }

                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                //---------------------------imprimir las recaudaciones anuladas
                mService.sendMessage("--------------------------------------\n", "GBK");
                if (recAnuladas>0){
                    mService.write(BluetoothService.ALIGN_CENTER);
                    mService.sendMessage("ANULADAS\n", "GBK");
                    mService.write(BluetoothService.ALIGN_LEFT);
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    mService.sendMessage(String.format("%11s%1s%15s%1s%10s", "   FECHA   ", "|", "    CLIENTE    ", "|", "MNT.PAGADO\n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    for (Recaudacion recaudacion : listaRecaudaciones) {
                        String cliente=recaudacion.getCliente().getName();
                        if (cliente.length()>15){
                            cliente=cliente.substring(0,15);
                        }
                        // Only rows with getVoId 1 are listed here, matching the voided count and
                        // sum built in the first pass.
                        if (recaudacion.getVoId()==1) {
                            mService.sendMessage(String.format("%11s%1s%15s%1s%10s", Utils.dateToString(recaudacion.getFecha()), "|", cliente, "|", Utils.redondear(Double.valueOf(recaudacion.getMonto().toString())) + "\n"), "GBK");
                        }
                    }
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    mService.sendMessage(String.format("%16s%22s", " TOTAL ANULADO:", Utils.redondear(totalAnulado)+ "\n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                }

                // Six trailing newlines feed paper after the report.
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
            }else{
                Utils.alert(this, "No existen nada que imprimir ");
            }
        }catch (Exception err) {
            // Any failure while building or sending, such as a null field in a row, ends printing
            // with an alert; lines already sent stay printed.
            Utils.alert(this, "Error al imprimir: " + err.getMessage());
        }
    }

    /**
     * Same receipt structure as ImprimirCobros, but the middle column is the payment-form name
     * from getNombreFormaPago instead of the customer. The center alignment is sent before the
     * logo's own try rather than inside it.
     */
    private void ImprimirCobrosFP(BluetoothService mService, ArrayList<Recaudacion> listaRecaudaciones) {

        try {

            if (listaRecaudaciones.size() > 0) {
                mService.write(BluetoothService.ALIGN_CENTER);
                try {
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

                mService.sendMessage("\n", "GBK");

                mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
                mService.write(BluetoothService.SELECT_FONT_B);
                mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
                mService.write(BluetoothService.CODE_PAGE);
                mService.sendMessage("\n", "GBK");

                mService.sendMessage("RUC:" + Contexto.parametro.getRuc() + "\n", "GBK");
                mService.sendMessage("\n", "GBK");

                mService.sendMessage("WEB:WWW.EMPRESA.EXAMPLE\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);
                mService.sendMessage("FECHA INICIO:" + txtFecha.getText().toString() + "\n", "GBK");
                mService.sendMessage("FECHA FIN:" + txtFechaFin.getText().toString() + "\n", "GBK");

                mService.sendMessage("VENDEDOR:" + Contexto.usuario.getName() + "\n", "GBK");


                mService.sendMessage("\n", "GBK");
                mService.write(BluetoothService.ALIGN_CENTER);
                mService.sendMessage("-----REPORTE DE COBROS-----\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);

                int recVigentes=0;
                int recAnuladas=0;
                Double totalVigente=0.00;
                Double totalAnulado=0.00;

                for (Recaudacion recaudacion : listaRecaudaciones) {
                    if (recaudacion.getVoId()==1){
                        recAnuladas++;
                        totalAnulado=totalAnulado+Double.valueOf(recaudacion.getMonto().toString());
                    }else {
                        recVigentes++;
                        totalVigente=totalVigente+Double.valueOf(recaudacion.getMonto().toString());
                    }
                }

                //imprimir las recaudaciones pagadas
                if (recVigentes>0){
                    mService.write(BluetoothService.ALIGN_CENTER);
                    mService.sendMessage("VIGENTES\n", "GBK");
                    mService.write(BluetoothService.ALIGN_LEFT);
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    // Header columns keep the same 11, 15 and 10 widths, with the payment-form
                    // label in place of the customer one.
                    mService.sendMessage(String.format("%11s%1s%15s%1s%10s", "   FECHA   ", "|", "  FORMA PAGO   ", "|", "  MONTO   \n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    for (Recaudacion recaudacion : listaRecaudaciones) {
                        String formaPago=recaudacion.getNombreFormaPago();
                        // Payment-form names are cut to 15 characters for the same one-line
                        // layout.
                        if (formaPago.length()>15){
                            formaPago=formaPago.substring(0,15);
                        }
                        if (recaudacion.getVoId()==0) {
                            // Current rows left-align the payment form with %-15s, while the
                            // voided rows below right-align it with %15s.
                            mService.sendMessage(String.format("%11s%1s%-15s%1s%10s", Utils.dateToString(recaudacion.getFecha()), "|", formaPago, "|", Utils.redondear(Double.valueOf(recaudacion.getMonto().toString())) + "\n"), "GBK");
                        }
                    }


                    mService.sendMessage("--------------------------------------\n", "GBK");
                    mService.sendMessage(String.format("%16s%22s", " TOTAL PAGADO:", Utils.redondear(totalVigente)+ "\n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                }

                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                //---------------------------imprimir las recaudaciones anuladas
                mService.sendMessage("--------------------------------------\n", "GBK");
                if (recAnuladas>0){
                    mService.write(BluetoothService.ALIGN_CENTER);
                    mService.sendMessage("ANULADAS\n", "GBK");
                    mService.write(BluetoothService.ALIGN_LEFT);
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    mService.sendMessage(String.format("%11s%1s%15s%1s%10s", "   FECHA   ", "|", "  FORMA PAGO   ", "|", "  MONTO   \n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    for (Recaudacion recaudacion : listaRecaudaciones) {
                        String formaPago=recaudacion.getNombreFormaPago();
                        if (formaPago.length()>15){
                            formaPago=formaPago.substring(0,15);
                        }
                        if (recaudacion.getVoId()==1) {
                            mService.sendMessage(String.format("%11s%1s%15s%1s%10s", Utils.dateToString(recaudacion.getFecha()), "|", formaPago, "|", Utils.redondear(Double.valueOf(recaudacion.getMonto().toString())) + "\n"), "GBK");
                        }
                    }
                    mService.sendMessage("--------------------------------------\n", "GBK");
                    mService.sendMessage(String.format("%16s%22s", " TOTAL ANULADO:", Utils.redondear(totalAnulado)+ "\n"), "GBK");
                    mService.sendMessage("--------------------------------------\n", "GBK");
                }

                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
            }else{
                Utils.alert(this, "No existen nada que imprimir ");
            }
        }catch (Exception err) {
            Utils.alert(this, "Error al imprimir: " + err.getMessage());
        }
    }

    /**
     * Holder built fresh in every getView call and not stored on the view; the click listeners
     * capture it to reach the row's idRecaudacion.
     */
    static class ViewHolder {
         TextView txtFecha,txtRuc,txtCliente,txtMonto;
         ImageButton btnEditar;
         ImageButton btnEliminar;
        ImageButton btnVer;
        ImageButton btnSincronizar;
         int posicion;
         LinearLayout miLayout;
        int idRecaudacion;

    }
    /**
     * Renders customer rows: reuses the recycled view when one is given, looks up its widgets,
     * fills them and wires the sync and detail buttons.
     */
    public class RecaudacionAdapter extends ArrayAdapter<Recaudacion>{
        private final Activity context;
        private final ArrayList<Recaudacion> recaudacionList;

        public RecaudacionAdapter(Activity context,int idLayout,ArrayList<Recaudacion> recaudacionList) {
            super(context,idLayout, recaudacionList);
            this.context = context;
            this.recaudacionList=recaudacionList;
        }

        @Override
        public View getView(int position, View vista, ViewGroup parent){
            View view=vista;
            if (view==null){
                LayoutInflater inflater=context.getLayoutInflater();
                view=inflater.inflate(R.layout.reporte_deudas,null);
            }
            final ViewHolder holder=new ViewHolder();
            holder.txtFecha=(TextView)view.findViewById(R.id.txtFecha);
            holder.txtRuc=(TextView)view.findViewById(R.id.txtRuc);
            holder.txtCliente=(TextView)view.findViewById(R.id.txtCliente);
            holder.txtMonto=(TextView)view.findViewById(R.id.txtMonto);
            holder.btnEditar=(ImageButton)view.findViewById(R.id.btnEditar);
            holder.btnEliminar=(ImageButton)view.findViewById(R.id.btnBorrar);
            holder.btnVer=(ImageButton)view.findViewById(R.id.btnVer);
            holder.btnSincronizar=(ImageButton)view.findViewById(R.id.btnSincronizar);
            // Position and id are kept on the holder so the listeners below act on this row, not
            // on whichever row the recycled view showed before.
            holder.posicion=position;

            Recaudacion linea=recaudacionList.get(position);
            holder.idRecaudacion=linea.getId();

            // A row without a customer gets an empty Customer so the getRuc and getName calls do
            // not throw. This changes the list entry itself, so a later printout sees the same
            // placeholder.
            if (linea.getCliente()==null){
                linea.setCliente(new Customer());
            }

            if(linea!= null) {
                if (holder.txtFecha != null) {
                    holder.txtFecha.setText(Utils.dateToStringM(linea.getFecha()));
                }
                if (holder.txtRuc != null) {
                    holder.txtRuc.setText(linea.getCliente().getRuc());
                }
                if (holder.txtCliente!= null) {
                    holder.txtCliente.setText(linea.getCliente().getName());
                }
                if (holder.txtMonto!= null) {
                    holder.txtMonto.setText(Utils.doubleToString(linea.getMonto().doubleValue()));
                }

            }

            // Green background for rows with getSincronizado 1, white otherwise; both branches set
            // a colour because a recycled view keeps the previous row's colour.
            if (linea.getSincronizado()==1){
                holder.txtRuc.setBackgroundColor(getResources().getColor(R.color.Verde));
                holder.txtFecha.setBackgroundColor(getResources().getColor(R.color.Verde));
                holder.txtCliente.setBackgroundColor(getResources().getColor(R.color.Verde));
                holder.txtMonto.setBackgroundColor(getResources().getColor(R.color.Verde));
            }else{
                holder.txtRuc.setBackgroundColor(getResources().getColor(R.color.blanco));
                holder.txtFecha.setBackgroundColor(getResources().getColor(R.color.blanco));
                holder.txtCliente.setBackgroundColor(getResources().getColor(R.color.blanco));
                holder.txtMonto.setBackgroundColor(getResources().getColor(R.color.blanco));
            }

            // Voided rows (getVoId 1) get red text, others black, with the same reset-on-recycle
            // reason.
            if(linea.getVoId()==1){
                holder.txtRuc.setTextColor(Color.RED);
                holder.txtFecha.setTextColor(Color.RED);
                holder.txtCliente.setTextColor(Color.RED);
                holder.txtMonto.setTextColor(Color.RED);
            }else{
                holder.txtRuc.setTextColor(Color.BLACK);
                holder.txtFecha.setTextColor(Color.BLACK);
                holder.txtCliente.setTextColor(Color.BLACK);
                holder.txtMonto.setTextColor(Color.BLACK);
            }

            // Sets the static ConsumeJson.activity to this screen before building the request,
            // then asks it to send this single row by id under "recaudacion".
            holder.btnSincronizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsumeJson.activity= ReporteCobros.this;
                    ConsumeJson cj = new ConsumeJson();
                    cj.setDatosServerIndividualRec("recaudacion",holder.idRecaudacion);
                }
            });

            holder.btnVer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is handed over through a static field on ReporteFacturasPagadas
                    // instead of intent extras, so it must be set before startActivity.
                    ReporteFacturasPagadas.idRecaudacion=holder.idRecaudacion;

                    Intent intent=new Intent(ReporteCobros.this,ReporteFacturasPagadas.class );
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    /**
     * Holder for payment-form rows, created per getView call like ViewHolder.
     */
    static class ViewHolderFP {
        TextView txtFecha,txtFormaPago,txtMonto;
        int voidcampo;
    }
    /**
     * Renders payment-form rows, using Utils.dateToString for the date where the customer adapter
     * uses dateToStringM; there are no buttons and no sync colouring.
     */
    public class RecaudacionAdapterFP extends ArrayAdapter<Recaudacion>{
        private final Activity context;
        private final ArrayList<Recaudacion> recaudacionList;

        public RecaudacionAdapterFP(Activity context,int idLayout,ArrayList<Recaudacion> recaudacionList) {
            super(context,idLayout, recaudacionList);
            this.context = context;
            this.recaudacionList=recaudacionList;
        }

        @Override
        public View getView(int position, View vista, ViewGroup parent){
            View view=vista;
            if (view==null){
                LayoutInflater inflater=context.getLayoutInflater();
                view=inflater.inflate(R.layout.reporte_deudas_formas_pago,null);
            }
            final ViewHolderFP holder=new ViewHolderFP();
            holder.txtFecha=(TextView)view.findViewById(R.id.txtFecha);
            holder.txtFormaPago=(TextView)view.findViewById(R.id.txtFormaPago);
            holder.txtMonto=(TextView)view.findViewById(R.id.txtMonto);

            Recaudacion linea=recaudacionList.get(position);

            if(linea!= null) {
                if (holder.txtFecha != null) {
                    holder.txtFecha.setText(Utils.dateToString(linea.getFecha()));
                }
                if (holder.txtFormaPago != null) {
                    holder.txtFormaPago.setText(linea.getNombreFormaPago());
                }
                if (holder.txtMonto!= null) {
                    holder.txtMonto.setText(Utils.doubleToString(linea.getMonto().doubleValue()));
                }
                // Text colour is set in both branches so a recycled row from a voided entry does
                // not stay red.
                if(linea.getVoId()==1){
                    holder.txtFormaPago.setTextColor(Color.RED);
                    holder.txtFecha.setTextColor(Color.RED);
                    holder.txtMonto.setTextColor(Color.RED);
                }else{
                    holder.txtFormaPago.setTextColor(Color.BLACK);
                    holder.txtFecha.setTextColor(Color.BLACK);
                    holder.txtMonto.setTextColor(Color.BLACK);
                }
            }
            return view;
        }
    }




}
