/*
 * Daily cash-close screen: the user picks a date, loads the payment lines recorded for it into a
 * list, prints them on a Bluetooth receipt printer, or records a closing row for that date. Search
 * and print both fill cierreCajas (detail lines) and cierreCajasResumen (per-payment-form totals)
 * from DataAccessObject, using the text in txtFecha, so that field is the shared input for every
 * action. Printing runs in steps: Imprimir(View) checks the user's printer flag and the data, the
 * confirmation dialog opens PrinterList, onActivityResult connects to the chosen device, and
 * mHandler prints the report only after the service reports STATE_CONNECTED. Dates move between
 * the picker, the field and the queries as year-month-day text joined by dashes.
 */
package com.zenromex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.CierreDia;
import com.zenromex.utils.BluetoothService;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class CierreCaja extends AppCompatActivity {
    EditText txtFecha;
    TextView txtTotal;
    ImageButton btnImprimir,btnBuscar,btnCerrar,btnFecha;
    ListView lstCierre;
    /**
     * Detail lines for the date in txtFecha, filled by ObtenerCierreCaja or Imprimir(View); the
     * adapter and the printout read this list, so a print uses whatever was loaded last.
     */
    public ArrayList<com.zenromex.entities.CierreCaja> cierreCajas;
    /**
     * Totals per payment form for the same date, used only in the summary section of the printout.
     */
    public ArrayList<com.zenromex.entities.CierreCaja> cierreCajasResumen;
    /**
     * Request id passed to showDialog; onCreateDialog builds the DatePickerDialog only for this
     * value and returns null for any other.
     */
    static final int DILOG_id = 0;
    BluetoothDevice con_dev = null;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Created in onCreate only when the user's printer flag is 1, and stays null otherwise.
     */
    BluetoothService mService = null;
    /**
     * Picker state: the button handler stores a 0-based month in month_x before opening the
     * dialog, while the date listener stores a 1-based month.
     */
    int year_x,month_x,day_x;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cierre_caja);
        ObtenerCampos();
        showDialogOnButtonClick();
        // The Bluetooth service is built only for users with impresora == 1, the same check
        // Imprimir(View) makes before printing.
        if (Contexto.usuario.getImpresora()==1)  {
            mService = new BluetoothService(this, mHandler);
            if (mService.isAvailable()==false){
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void ObtenerCampos(){
        txtFecha = (EditText) findViewById(R.id.txtFecha);
        txtTotal = (TextView) findViewById(R.id.txtFecha);
        btnImprimir = (ImageButton) findViewById(R.id.btnImprimir);
        btnBuscar = (ImageButton) findViewById(R.id.btnBuscar);
        btnCerrar = (ImageButton) findViewById(R.id.btnCerrar);
        lstCierre = (ListView) findViewById(R.id.lstCierre);
        btnFecha=(ImageButton)this.findViewById(R.id.btnFecha);
        // Defaults the query date to today, so Buscar works without opening the picker.
        txtFecha.setText(com.zenromex.utils.Utils.getStrDateActual());
    }

    public void ObtenerCierreCaja(){
        // Both queries take the raw text of txtFecha, so the field must hold the date in the
        // format the data layer expects.
        cierreCajas=DataAccessObject.getCierreCaja(txtFecha.getText().toString());
        cierreCajasResumen=DataAccessObject.getCierreCajaResumen(txtFecha.getText().toString());
    }

    public void Buscar(View view){
        ObtenerCierreCaja();
        // An empty result only shows an alert and leaves the list's previous adapter in place.
        if (cierreCajas.size()>0){
            CajasAdapter adapter = new CajasAdapter(this,R.layout.lista_cierre_caja,cierreCajas);
            lstCierre.setAdapter(adapter);
        }else{
            Utils.alert(this,"No existen transacciones en la fecha seleccionada");
        }
    }

    public void Imprimir(View view){
        if (Contexto.usuario.getImpresora()==1){
            // Reloads here instead of relying on an earlier Buscar, so the printout always matches
            // the date currently in the field.
            cierreCajas=DataAccessObject.getCierreCaja(txtFecha.getText().toString());
            cierreCajasResumen=DataAccessObject.getCierreCajaResumen(txtFecha.getText().toString());
            if (cierreCajas.size()>0){
                confirmacionYesNoImprimir("Desea Imprimir el cierre de caja", "Confirmación", false);
            }else{
                Utils.alert(this,"No existen transacciones a imprimir");
            }
        }
        else
            Utils.alert(this,"Active varible de impresión en Visual Fac");
    }

    /**
     * Second step of printing: PrinterList returns the chosen device address to onActivityResult
     * under REQUEST_CONNECT_DEVICE.
     */
    public void Imprimir(){
        Intent serverIntent = new Intent(this, PrinterList.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // When the printer flag is off, mService is null and the exception this raises is
            // caught, so the screen opens without asking to turn Bluetooth on.
            if (mService.isBTopen() == false) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        }catch (Exception err){}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // The connection is asynchronous; the report is printed later, from mHandler,
                    // when the service reports STATE_CONNECTED.
                    String address = data.getExtras()
                            .getString(PrinterList.EXTRA_DEVICE_ADDRESS);
                    con_dev = mService.getDevByMac(address);
                    mService.connect(con_dev);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth habilitado correctamente",
                            Toast.LENGTH_LONG).show();
                } else {
                  // If the user declines to turn Bluetooth on, the whole screen closes.
                  finish();
                }

        }
    }
    /**
     * Handler built with no Looper argument while the activity is constructed, so it takes the
     * constructing thread's looper and the Toasts and printing run there.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE: // cambio de estado de la conexion
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED: // conectado
                            Toast.makeText(getApplicationContext(), "Connect successful",
                                    Toast.LENGTH_SHORT).show();
                            try{
                                // Printing is started by the connection event, so each successful
                                // connect prints the report once; any exception while printing is
                                // dropped.
                                ImprimirCierreCaja(mService);
                            }catch (Exception err){
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST: // conexion perdida
                    Toast.makeText(getApplicationContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT: // no se pudo conectar
                    Toast.makeText(getApplicationContext(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public void ImprimirCierreCaja(BluetoothService mService) {
        ArrayList<com.zenromex.entities.CierreDia> datosApertura;
        // Looks for a closing row for this date and the user in Contexto.parametro; parseInt
        // throws if that user value is not numeric.
        datosApertura=DataAccessObject.getCierreDia(txtFecha.getText().toString(), Integer.parseInt(Contexto.parametro.getUsuario()));
        String textCierre="";
        // With no closing row the header reads as preliminary; otherwise it shows the document
        // number of the first row found.
        if (datosApertura.size()==0){
            textCierre="CIERRE PRELIMINAR";
        }else{
            textCierre="Nro Cierre:"+datosApertura.get(0).getNumDoc();
        }
        // Printer setup commands go out before any text so the alignment, font, spacing and code
        // page apply to the whole ticket.
        mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
        mService.write(BluetoothService.ALIGN_CENTER);
        mService.write(BluetoothService.SELECT_FONT_B);
        mService.write(com.zenromex.utils.BluetoothService.SELECT_DEFAULT_SPACE);
        mService.write(BluetoothService.CODE_PAGE);
        mService.sendMessage("CIERRE DIARIO\n", "GBK");
        mService.sendMessage(Contexto.usuario.getNombrempresa() + "\n", "GBK");
        mService.write(BluetoothService.ALIGN_LEFT);
        mService.sendMessage(textCierre + "\n", "GBK");
        mService.sendMessage("FECHA ACTUAL:" + com.zenromex.utils.Utils.getStrDateTimeActual() + "\n", "GBK");
        mService.sendMessage("FECHA CIERRE:" + txtFecha.getText().toString() + "\n", "GBK");
        mService.sendMessage("USUARIO:" + Contexto.usuario.getName() + "\n", "GBK");
        mService.sendMessage("************************************************\n", "GBK");
        // Columns are 19, 5, 15 and 10 characters wide, and the newline counts toward the last
        // width, so " VALOR\n" is padded to 10; longer values are not cut and push the row past
        // the 48-character rule line.
        mService.sendMessage(String.format("%-19s%5s%15s%10s", "FORMA PAGO         "
                , "|DOC|", "RUC|", " VALOR\n"), "GBK");
        mService.sendMessage("************************************************\n", "GBK");
        Double total = 0.0;
        for (com.zenromex.entities.CierreCaja cierre : cierreCajas) {
            mService.sendMessage(String.format("%-19s%5s%15s%10s"
                            , cierre.getNombreFormaPago()
                            , "|" + com.zenromex.utils.Utils.getFechaUnida(cierre.getFechaPedido()) + cierre.getIdPedido() + Contexto.usuario.getId() + "|"
                            , cierre.getRuc() + "|"
                            , com.zenromex.utils.Utils.redondear(cierre.getMonto()) + "\n")
                    , "GBK");
            // The total adds the unrounded amounts, so the TOTAL line can differ from the sum of
            // the rounded amounts printed above it.
            total = total + cierre.getMonto();
        }
        mService.write(BluetoothService.ALIGN_RIGHT);
        mService.sendMessage("************************************************\n", "GBK");
        // TOTAL is left-aligned in 37 characters and the amount right-aligned in 12, with its
        // newline inside those 12.
        mService.sendMessage(String.format("%-37s%12s"
                , "TOTAL:"
                , com.zenromex.utils.Utils.redondear(total) + "\n")
                , "GBK");
        mService.sendMessage("************************************************\n", "GBK");
        mService.write(BluetoothService.ALIGN_CENTER);
        mService.sendMessage("RESUMEN DE LA FECHA" + "\n", "GBK");
        mService.write(BluetoothService.ALIGN_LEFT);
        mService.sendMessage("************************************************\n", "GBK");
        mService.sendMessage(String.format("%-30s%-2s%2s%15s"
                , "FORMA PAGO"
                , "| "
                , "  "
                , " VALOR\n")
                , "GBK");
        mService.sendMessage("************************************************\n", "GBK");
        // Summary rows reuse the 30/2/2/15 layout of their header line, with a constant separator
        // and an empty column.
        for (com.zenromex.entities.CierreCaja cierre : cierreCajasResumen) {
            mService.sendMessage(String.format("%-30s%-2s%2s%15s"
                            , "" + cierre.getNombreFormaPago()
                            , "| "
                            , "  "
                            , com.zenromex.utils.Utils.redondear(cierre.getMonto()) + "\n")
                    , "GBK");
        }
    }

    public void CerrarDia(View v){
        // Only dates after today are refused; today and earlier dates go on to the confirmation.
        if (Utils.stringToDate(txtFecha.getText().toString()).after(Utils.getDateActual())){
            Utils.alert(this,"No se puede cerrar una fecha posterior");
        }else{
            confirmacionCerrarDia("Esta seguro que desea realizar el cierre?", "Cierre de día", false);
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; only the Sí button runs Cerrar.
     */
    private void confirmacionCerrarDia(String mensaje,String titulo,final boolean resultado){
        AlertDialog.Builder confirmBox=new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);
        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Cerrar();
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

    public void Cerrar(){
        // One closing row per date and user: if a row already exists, no new row is inserted and
        // the time of the earlier close is shown.
        ArrayList<com.zenromex.entities.CierreDia> cierreDia=DataAccessObject.getCierreDia(txtFecha.getText().toString(), Integer.parseInt(Contexto.parametro.getUsuario()));
        if (cierreDia.size()==0){
            ContentValues cv = new ContentValues();
            // NUMDOC is today's date with the dashes removed, followed by the user id, so it
            // reflects the day the close was made, not the date being closed.
            cv.put("NUMDOC",Utils.getStrDateActual().replace("-","")+Contexto.parametro.getUsuario());
            // FECHAACTUAL records when the close was made; FECHACIERRE records which day was
            // closed.
            cv.put("FECHAACTUAL",Utils.getStrDateTimeActual());
            cv.put("IDUSUARIO",Contexto.parametro.getUsuario());
            cv.put("FECHACIERRE",txtFecha.getText().toString());
            DataAccessObject.setDatos("CIERRECAJA", cv);

        }
        else{
            Utils.alert(this, "Ya se realizo el cierre con fecha " + Utils.getStrDateTime(cierreDia.get(0).getFechaActual()));
        }
    }

    /**
     * Same dialog pattern as the close confirmation; Sí starts device selection through
     * Imprimir().
     */
    private void confirmacionYesNoImprimir(String mensaje,String titulo,final boolean resultado){
        AlertDialog.Builder confirmBox=new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);
        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Imprimir();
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

    public void showDialogOnButtonClick(){
        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fecha=txtFecha.getText().toString();
                try {
                    // Splits the field on dashes and moves the month to 0-based, because
                    // DatePickerDialog counts January as 0.
                    year_x = Integer.parseInt(fecha.split("-")[0]);
                    month_x = Integer.parseInt(fecha.split("-")[1])-1;
                    day_x = Integer.parseInt(fecha.split("-")[2]);
                }catch (Exception err){
                    // Obtener la fecha actual:
                    final Calendar c = Calendar.getInstance();
                    // Text that is incomplete or not numeric falls back to today's date.
                    year_x = c.get(Calendar.YEAR);
                    month_x = c.get(Calendar.MONTH);
                    day_x= c.get(Calendar.DAY_OF_MONTH);
                }
                // With the managed-dialog API, onCreateDialog runs only the first time for this
                // id, and later calls show that same dialog instance.
                showDialog(DILOG_id);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id){
        if ( id == DILOG_id )
            return new DatePickerDialog(this,dPickerListener, year_x, month_x, day_x);
        return null;
    }

    private DatePickerDialog.OnDateSetListener dPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

            year_x = year;
            // Moves the month back to 1-based and zero-pads day and month; for example,
            // monthOfYear 2 and dayOfMonth 5 give "-03-05" after the year.
            month_x = monthOfYear+1;
            day_x = dayOfMonth;
            String dia = String.valueOf(day_x);
            String mes = String.valueOf(month_x);
            if(dia.length()==1){
                dia = "0" +dia;
            }if(mes.length()==1){
                mes = "0" + mes;
            }
            txtFecha.setText(year_x+"-"+mes+"-"+dia);
        }
    };

    // HOLDER
    static class ViewHolder {
        /**
         * A new holder is filled on every getView call and is not stored on the row view.
         */
        protected TextView txtNumeroDoc,txtFP,txtRuc,txtMonto;
    }

    // ADAPTADORES

    public class CajasAdapter extends ArrayAdapter<com.zenromex.entities.CierreCaja> {

        private final Activity context;
        /**
         * The same list passed to super; getView indexes it directly by position.
         */
        private final ArrayList<com.zenromex.entities.CierreCaja> cierreCajas;

        public CajasAdapter(Activity context, int idLayout, ArrayList<com.zenromex.entities.CierreCaja> cierreCajas) {
            super(context, idLayout, cierreCajas);
            this.context = context;
            this.cierreCajas = cierreCajas;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            view=convertView;

            // A recycled row view is reused; a new one is inflated only when none is given.
            if(view==null){
                view = context.getLayoutInflater().inflate(R.layout.lista_cierre_caja, null);
            }
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtFP= (TextView) view.findViewById(R.id.txtFP);
            viewHolder.txtNumeroDoc=(TextView) view.findViewById(R.id.txtNumDoc);
            viewHolder.txtRuc=(TextView) view.findViewById(R.id.txtRuc);
            viewHolder.txtMonto=(TextView) view.findViewById(R.id.txtMonto);

            com.zenromex.entities.CierreCaja linea = cierreCajas.get(position);
            if(linea!=null){
                if(viewHolder.txtFP!=null){
                    viewHolder.txtFP.setText(linea.getNombreFormaPago());
                }
                if(viewHolder.txtNumeroDoc!=null){
                    viewHolder.txtNumeroDoc.setText(String.valueOf(linea.getIdPedido()));
                    // The number shown is date + order id + user id, the same as the DOC column of
                    // the printout.
                    viewHolder.txtNumeroDoc.setText(Utils.getFechaUnida(linea.getFechaPedido())+ linea.getIdPedido()+Contexto.usuario.getId());
                }
                if(viewHolder.txtRuc!=null){
                    viewHolder.txtRuc.setText(linea.getRuc());
                }
                if(viewHolder.txtMonto!=null){
                    // The amount is shown with toString and is not rounded, unlike the printout.
                    viewHolder.txtMonto.setText(linea.getMonto().toString());
                }
            }
            return view;
        }

    }
}
