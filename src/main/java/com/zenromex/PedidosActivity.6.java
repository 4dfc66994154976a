package com.zenromex;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.entities.Localizacion;
import com.zenromex.entities.Pedido;
import com.zenromex.utils.BluetoothService;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;

/**
 * Order-taking screen. Besides editing order lines, it keeps the shared location in Contexto
 * current through fused location updates, and it prints orders on a Bluetooth printer through
 * mService.
 */
public class PedidosActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener  {

    private EditText txtBultos;
    private EditText txtUnidades;
    private EditText txtPrecio;
    private DetallePedido detallePedido;
    private ListView lstItems;
    private ArrayList<DetallePedido> detalletemporal;
    private TextView txtSubtotal;
    private TextView txtSubtotal1;
    private double longitud;
    private double latitud;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private Location mLocation;

    private BluetoothDevice con_dev = null;
    private BluetoothService mService;

    /**
     * Opens a dialog to change the quantity of the line at position in detalletemporal, which
     * position must index. The line is edited as one loose-unit quantity: boxes are folded into
     * units when the dialog opens and reset to zero on OK.
     */
    private void gestionarEditar(DetallePedido detalle, final int position) {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.popupedititem, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);

            TextView txtNombre = (TextView) promptsView.findViewById(R.id.txtNombreItem);
            TextView txtPrecio = (TextView) promptsView.findViewById(R.id.txtPrecio);

            TextView txtPrecioLabel = (TextView) promptsView.findViewById(R.id.txtLabelPrecio);
            TextView txtSubtotalLabel = (TextView) promptsView.findViewById(R.id.txtLabelSubtotal);
            TextView txtBultosLabel = (TextView) promptsView.findViewById(R.id.txtLabelBultos);
            TextView txtCantidadLabel = (TextView) promptsView.findViewById(R.id.txtLabelCantidad);
            TextView txtDescuentoLabel = (TextView) promptsView.findViewById(R.id.txtDescuentoLabel);

            final EditText txtUnidades = (EditText) promptsView.findViewById(R.id.txtUnidades);
            final EditText txtDescuento = (EditText) promptsView.findViewById(R.id.txtDescuento);
            final EditText txtSubtotal = (EditText) promptsView.findViewById(R.id.txtSubtotal);
            final EditText txtBultos = (EditText) promptsView.findViewById(R.id.txtBultos);
            final EditText txtCantidad = (EditText) promptsView.findViewById(R.id.txtCantidad);

            Double cantidad = 0.0;
            Double preciotem = getPrecio(detalle.getItem());
            // The price is read once when the dialog opens and kept in a final copy so the text
            // watcher and the dialog buttons can use it.
            final Double precio = preciotem;
            Double unidades = detalle.getUnidades();
            // Total units are loose units plus boxes times units per box, e.g. 5 units and 3 boxes
            // of 12 give 41.
            cantidad = unidades + (detalle.getBultos() * detalle.getItem().getUnidadescaja());

            txtNombre.setText(detalle.getItem().getName());
            txtPrecio.setText(String.valueOf(precio));

            txtCantidad.setText(cantidad.toString());
            txtCantidad.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Stock for the user's warehouse is read from the database on every keystroke.
                    // The item id must parse as an integer or this throws.
                    Double stock = DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(detalle.getItem().getId()));
                    // An empty field leaves the previous subtotal shown and skips totaling.
                    if (s.toString().length() > 0) {


                        if (Contexto.usuario.getControlstock() == 1) {
                            try {
                                // The check uses >=, so typing exactly the available stock already
                                // warns. It only warns here; the quantity is capped when OK is
                                // pressed. Text that is not a number is ignored.
                                if (Double.parseDouble(s.toString()) >= stock) {
                                    Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                }
                            } catch (Exception e) {

                            }
                        }
                        try {
                            // The preview subtotal is quantity times the price fixed at opening. A
                            // non-numeric entry leaves the old subtotal shown.
                            txtSubtotal.setText(Utils.redondear(Double.valueOf(s.toString()) * precio));
                        } catch (Exception e) {

                        }
                        Totalizar();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });

            // The subtotal is computed, never typed.
            txtSubtotal.setEnabled(false);

            // The initial subtotal comes from the combined quantity, e.g. 41 × 2.50 = 102.50
            // before rounding.
            txtSubtotal.setText(Utils.redondear(cantidad * precio));

            // The discount cannot be edited from this dialog.
            txtDescuento.setVisibility(View.GONE);
            txtDescuentoLabel.setVisibility(View.GONE);

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Double cantidad = 0.0;
                                    try {
                                        // Empty or non-numeric text becomes zero, and that zero is
                                        // stored as is.
                                        cantidad = Double.valueOf(txtCantidad.getText().toString());
                                    } catch (Exception e) {
                                        cantidad = 0.0;
                                    }

                                    Double stock = DataAccessObject.getStock(Contexto.usuario.getIdbodega(), Integer.parseInt(detalle.getItem().getId()));
                                    if (Contexto.usuario.getControlstock() == 1) {
                                        // With stock control on, quantities at or above stock are
                                        // set to the stock value, so the saved quantity never
                                        // exceeds stock.
                                        if (cantidad >= stock) {
                                            Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                            cantidad = stock;
                                        }
                                    }

                                    // Cantidad and unidades get the same value and bultos becomes
                                    // zero, so totals that use cantidad agree with the units
                                    // shown.
                                    detalletemporal.get(position).setCantidad(cantidad);
                                    detalletemporal.get(position).setBultos(0.0);
                                    detalletemporal.get(position).setUnidades(cantidad);

                                    DetallePedidoAdapter adaptador = null;
                                    // A new adapter is set so the list redraws with the changed
                                    // line.
                                    adaptador = new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos, detalletemporal);

                                    lstItems.setAdapter(adaptador);

                                    // Recomputes the running total once the list holds the new
                                    // quantity.
                                    TotalizarTemporal();

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the running total shown in txtSubtotal1 from detalletemporal. Each line is priced
     * with getPrecio at the moment of the call, not with a price stored on the line.
     */
    private void TotalizarTemporal() {
        Double subtotaliva0 = 0.0;
        Double subtotaliva12 = 0.0;
        Double subtotal = 0.0;
        Double ivaporcentajex;

        for (DetallePedido detsub : detalletemporal ) {

            // For example, lines of 3 × 1.50 and 2 × 4.00 add up to 12.50.
            subtotaliva0 = subtotaliva0 + (detsub.getCantidad() * getPrecio(detsub.getItem()));



        }

        ivaporcentajex = Constantes.IVA;
        Double ivatotalx = (double) subtotaliva12 * ivaporcentajex / 100;
        Double totalx = subtotaliva12 + ivatotalx;

        subtotal = subtotaliva0 + totalx;

        txtSubtotal1.setText("$ " +  Utils.redondear(subtotal));




    }

    /**
     * Stock of an item for the current user. Without warehouses it is the general stock. With
     * warehouses, ids 0 to 30 choose the matching per-warehouse value, and any other id falls back
     * to the general stock.
     */
    private Double getStockBodega(Item item){
        Double stock=0.0;

        if(Contexto.usuario.getUsarBodegas() == 0){
            stock = item.getStock();

        }else {
            switch (Contexto.usuario.getIdbodega()) {
                case 0:
                    stock = item.getStk00();
                    break;
                case 1:
                    stock = item.getStk01();
                    break;
                case 2:
                    stock = item.getStk02();
                    break;
                case 3:
                    stock = item.getStk03();
                    break;
                case 4:
                    stock = item.getStk04();
                    break;
                case 5:
                    stock = item.getStk05();
                    break;
                case 6:
                    stock = item.getStk06();
                    break;
                case 7:
                    stock = item.getStk07();
                    break;
                case 8:
                    stock = item.getStk08();
                    break;
                case 9:
                    stock = item.getStk09();
                    break;
                case 10:
                    stock = item.getStk10();
                    break;
                case 11:
                    stock = item.getStk11();
                    break;
                case 12:
                    stock = item.getStk12();
                    break;
                case 13:
                    stock = item.getStk13();
                    break;
                case 14:
                    stock = item.getStk14();
                    break;
                case 15:
                    stock = item.getStk15();
                    break;
                case 16:
                    stock = item.getStk16();
                    break;
                case 17:
                    stock = item.getStk17();
                    break;
                case 18:
                    stock = item.getStk18();
                    break;
                case 19:
                    stock = item.getStk19();
                    break;
                case 20:
                    stock = item.getStk20();
                    break;
                case 21:
                    stock = item.getStk21();
                    break;
                case 22:
                    stock = item.getStk22();
                    break;
                case 23:
                    stock = item.getStk23();
                    break;
                case 24:
                    stock = item.getStk24();
                    break;
                case 25:
                    stock = item.getStk25();
                    break;
                case 26:
                    stock = item.getStk26();
                    break;
                case 27:
                    stock = item.getStk27();
                    break;
                case 28:
                    stock = item.getStk28();
                    break;
                case 29:
                    stock = item.getStk29();
                    break;
                case 30:
                    stock = item.getStk30();
                    break;
                default:
                    stock = item.getStock();
                    break;
            }

        }

        return stock;

    }

    /**
     * Name of the stock column that matches getStockBodega for the current user, using the same
     * id-to-column mapping. The two fallbacks differ in case: "stock" when warehouses are off,
     * "Stock" for an id outside 0 to 30.
     */
    public String getNameBodega(){

        String bodegafield="";

        if(Contexto.usuario.getUsarBodegas() == 0){
            bodegafield ="stock";

        }else{
            switch (Contexto.usuario.getIdbodega()) {
                case 0:
                    bodegafield="Stk00";
                    break;
                case 1:
                    bodegafield="Stk01";
                    break;
                case 2:
                    bodegafield="Stk02";
                    break;
                case 3:
                    bodegafield="Stk03";
                    break;
                case 4:
                    bodegafield="Stk04";
                    break;
                case 5:
                    bodegafield="Stk05";
                    break;
                case 6:
                    bodegafield="Stk06";
                    break;
                case 7:
                    bodegafield="Stk07";
                    break;
                case 8:
                    bodegafield="Stk08";
                    break;
                case 9:
                    bodegafield="Stk09";
                    break;
                case 10:
                    bodegafield="Stk10";
                    break;
                case 11:
                    bodegafield="Stk11";
                    break;
                case 12:
                    bodegafield="Stk12";
                    break;
                case 13:
                    bodegafield="Stk13";
                    break;
                case 14:
                    bodegafield="Stk14";
                    break;
                case 15:
                    bodegafield="Stk15";
                    break;
                case 16:
                    bodegafield="Stk16";
                    break;
                case 17:
                    bodegafield="Stk17";
                    break;
                case 18:
                    bodegafield="Stk18";
                    break;
                case 19:
                    bodegafield="Stk19";
                    break;
                case 20:
                    bodegafield="Stk20";
                    break;
                case 21:
                    bodegafield="Stk21";
                    break;
                case 22:
                    bodegafield="Stk22";
                    break;
                case 23:
                    bodegafield="Stk23";
                    break;
                case 24:
                    bodegafield="Stk24";
                    break;
                case 25:
                    bodegafield="Stk25";
                    break;
                case 26:
                    bodegafield="Stk26";
                    break;
                case 27:
                    bodegafield="Stk27";
                    break;
                case 28:
                    bodegafield="Stk28";
                    break;
                case 29:
                    bodegafield="Stk29";
                    break;
                case 30:
                    bodegafield="Stk30";
                    break;
                default:
                    bodegafield="Stock";
                    break;
            }

        }

        return bodegafield;
    }

    /**
     * Called once the location client connects. It starts periodic updates and records the last
     * known fix right away.
     */
    @Override
    public void onConnected(Bundle bundle) {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates arrive roughly every 5 s, but never faster than every 3 s, even when other
        // clients get fixes sooner.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);

        LocationServices.FusedLocationApi
                .requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // This may be null when the device has no fix yet, hence the check below.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null) {
            latitud = mLocation.getLatitude();
            longitud = mLocation.getLongitude();
            Contexto.longitud = longitud;
            Contexto.latitud = latitud;

            // Contexto.localizacion is updated in place and must already exist.
            Localizacion localizacion = Contexto.localizacion;
            // Accuracy in metres, bearing in degrees and speed in m/s are truncated to whole
            // numbers, e.g. a speed of 4.9 is stored as 4.
            localizacion.setAccuracy(Double.valueOf(mLocation.getAccuracy()).intValue());
            localizacion.setDirection(Float.valueOf(mLocation.getBearing()).intValue());
            // Distance in metres from the previous fix. It must be taken before Contexto.location
            // is replaced below, otherwise it would measure from this fix to itself. With no
            // previous fix, the old distance stays.
            if (Contexto.location != null)
                localizacion.setDistance((double) mLocation.distanceTo(Contexto.location));
            localizacion.setEventType("none");
            localizacion.setExtraInfo1("Pedido");
            localizacion.setLatitude(mLocation.getLatitude());
            localizacion.setLongitude(mLocation.getLongitude());
            localizacion.setLocationMethod(mLocation.getProvider());
            localizacion.setPhoneNumber("");
            localizacion.setSpeed(Double.valueOf(mLocation.getSpeed()*1.0).intValue());

            Contexto.location = mLocation;
            Contexto.localizacion = localizacion;
        }


    }

    /**
     * Does the same bookkeeping as onConnected for every new fix; keep the two in step.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitud = location.getLatitude();
        longitud = location.getLongitude();
        Contexto.longitud = longitud;
        Contexto.latitud = latitud;

        Localizacion localizacion = Contexto.localizacion;
        localizacion.setAccuracy(Double.valueOf(location.getAccuracy()).intValue());
        localizacion.setDirection(Float.valueOf(location.getBearing()).intValue());
        if (Contexto.location != null)
            localizacion.setDistance((double) location.distanceTo(Contexto.location));
        localizacion.setEventType("none");
        localizacion.setExtraInfo1("Pedido");
        localizacion.setLatitude(location.getLatitude());
        localizacion.setLongitude(location.getLongitude());
        localizacion.setLocationMethod(location.getProvider());
        localizacion.setPhoneNumber("");
        localizacion.setSpeed(Double.valueOf(location.getSpeed()*1.0).intValue());

        Contexto.location = location;
        Contexto.localizacion = localizacion;
    }

    /**
     * Reconnects straight away; updates resume from onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Connects the location client and asks the user to turn Bluetooth on, with request code 2.
     * Any failure in the Bluetooth check is ignored so location still starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        try {
            if (!mService.isBTopen()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2);
            }
        } catch (Exception ex) {

        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only while connected.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // Stops the printer connection. Errors are ignored so stopping the screen does not fail
        // here.
        try {
            mService.stop();
        } catch (Exception ex) {

        }

    }

    /**
     * Lets the user pick a printer; the choice comes back in onActivityResult with request code 1.
     */
    private void Imprimir() {
        Intent serverIntent = new Intent(this, PrinterList.class);
        startActivityForResult(serverIntent, 1);
    }

    /**
     * Request code 1 is the printer choice and 2 is the Bluetooth enable prompt; other codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 1:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // Get the device MAC address

                        String address = data.getExtras()
                                .getString(PrinterList.EXTRA_DEVICE_ADDRESS);

                        // Connects to the device chosen by its address. Errors, including a
                        // missing result intent, are swallowed.
                        con_dev = mService.getDevByMac(address);

                        mService.connect(con_dev);


                    }
                } catch (Exception ex) {

                }

                break;
            case 2:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Toast.makeText(this, "Bluetooth habilitado correctamente", Toast.LENGTH_LONG).show();
                    } else {
                        // Refusing to enable Bluetooth closes the screen.
                        finish();
                    }
                } catch (Exception ex) {

                }

                break;
        }
    }

    /**
     * Sends the order as a receipt to the printer, once per configured number of copies; with zero
     * copies nothing is printed. Text is sent GBK-encoded, in lines sized to the 38-character
     * separator.
     */
    private void ImprimirFactura(BluetoothService mService, Pedido pedido){

        for (int i = 0; i < Contexto.usuario.getNumerocopiasventa(); i++) {
            // Print mode, alignment, font, spacing and code page are reset at the start of every
            // copy so each copy looks the same.
            mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.write(BluetoothService.SELECT_FONT_B);
            mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
            mService.write(BluetoothService.CODE_PAGE);
            mService.sendMessage(Contexto.usuario.getNombrempresa() + "\n", "GBK");
            mService.sendMessage("RUC:" + Contexto.parametro.getRuc() + "\n", "GBK");



            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("FECHA: " + Utils.getStrDate(pedido.getT_ini()) + "\n", "GBK");
            mService.sendMessage("CLI: " + pedido.getCustomer().getRuc() + "\n", "GBK");
            mService.sendMessage("NOMBRE: " + pedido.getCustomer().getName() + "\n", "GBK");
            mService.sendMessage("DIRECCION: " + pedido.getCustomer().getAddress() + "\n", "GBK");
            // The document number is the date text, the order id and the user id joined with no
            // separator.
            mService.sendMessage("# Doc: " + Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() + "\n", "GBK");

            mService.sendMessage("--------------------------------------\n", "GBK");
            mService.sendMessage(String.format("%8s%-16s%1s%6s%1s%5s", " CANT|", "PRODUCTO", "|", "PRECIO", "|", "SUMAN\n"), "GBK");
            mService.sendMessage("--------------------------------------\n", "GBK");

            for (DetallePedido detallePedido : pedido.getDetalle()) {

                String cantidad = detallePedido.getCantidad().toString();
                String producto = detallePedido.getItem().getName();

                // Names of 31 characters or more are cut to their first 30 so they fit after the
                // 8-character quantity column.
                if(producto.length()>=31 ){
                    producto = detallePedido.getItem().getName().substring(0, 30);
                }

                String precio = "";
                String suman = "";
                if(detallePedido.getIva() == 1){
                    // Taxed lines print the price including IVA: with IVA at 12, 10.00 becomes
                    // 11.20, and 3 of them make 33.60. Untaxed lines print the net price.
                    precio =  Utils.padLeft(Utils.redondear(detallePedido.getPrecio()*(1+Constantes.IVA/100)), 26);
                    suman =  Utils.padLeft(Utils.redondear(detallePedido.getPrecio()*(1+Constantes.IVA/100)*detallePedido.getCantidad()), 12);
                }else{
                    precio =  Utils.redondear(detallePedido.getPrecio());
                    suman = Utils.redondear(detallePedido.getPrecio()*detallePedido.getCantidad());
                }


                mService.sendMessage(String.format("%8s%-30s",  cantidad+"|", producto+"\n"), "GBK");
                // Both branches end up right-aligned in 26- and 12-character columns. The newline
                // counts toward the 12, leaving 11 visible characters for the amount.
                mService.sendMessage(String.format("%26s%12s",  precio, suman+"\n"), "GBK");



            }

            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("--------------------------------------\n", "GBK");
            // Here too the newline sits inside the 12-character field.
            mService.sendMessage(String.format("%-27s%12s", "SUBIVA  0%:", Utils.redondear(pedido.getSubt0())+"\n"), "GBK");
            // The label shows the rate as a whole number, e.g. 12.0 prints as "SUBIVA 12%:".
            mService.sendMessage(String.format("%-27s%12s", "SUBIVA "+Constantes.IVA.intValue() +"%:",  Utils.redondear(pedido.getSubtx())+"\n"), "GBK");
            mService.sendMessage(String.format("%-27s%12s", "IVA:",  Utils.redondear(pedido.getIva())+"\n"), "GBK");
            mService.sendMessage(String.format("%-27s%12s", "TOTAL:",  Utils.redondear(pedido.getTotal())+"\n"), "GBK");
            mService.sendMessage("--------------------------------------\n", "GBK");

            mService.write(BluetoothService.ALIGN_LEFT);

            // Notes print only when non-empty, and each note must be non-null.
            if(Contexto.usuario.getNota1().length()>0){
                mService.sendMessage(Contexto.usuario.getNota1() + "\n", "GBK");
            }

            if(Contexto.usuario.getNota2().length()>0){
                mService.sendMessage(Contexto.usuario.getNota2() + "\n", "GBK");
            }

            if(Contexto.usuario.getNota3().length()>0){
                mService.sendMessage(Contexto.usuario.getNota3() + "\n", "GBK");
            }


            mService.write(BluetoothService.ALIGN_CENTER);

            mService.sendMessage("www.tienda.example" + "\n", "GBK");

            // Blank lines feed paper so each copy ends with empty space before the next one
            // starts.
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");

            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");


        }

    }


}
