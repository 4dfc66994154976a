package com.zenromex;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;

/**
 * Order entry screen that handles the order lines, the warehouse choice and the payment breakdown,
 * with payments kept in listaDetallePagoPedido.
 */
public class PedidosActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private ImageButton btnAgregar;
    private ListView lstItems;
    private ListView lstPagos;
    private Menu menu;
    private AutoCompleteTextView txtNombreProducto;
    private EditText txtPrecioLectura;
    private TextView txtSubtotal1;
    private TextView txtTotal;
    private int presionoGrabar;
    private ArrayList<DetallePedido> listaDetallePedido;
    private ArrayList<DetallePagoPedido> listaDetallePagoPedido;
    private ArrayList<DetallePedido> detalletemporal;

    /**
     * Returns the item's own price, with tax removed only when the item is taxed (getIva() == 1)
     * and Contexto.incluiriva == 1, always rounded to 4 decimals. A null item gives 0.0, and an
     * exception returns whatever precio held when it was thrown.
     */
    private Double DescontarIvaPrecio(Item itemActual) {
        Double precio =0.0;
        try {
            if (itemActual != null) {
                precio = getPrecio(itemActual);
                if (itemActual.getIva() == 1 && Contexto.incluiriva==1)  //tiene impuesto
                   precio = getPrecio(itemActual) / (1 + (Constantes.IVA / 100));

            }
            precio=Utils.redondeard(precio,4);

        } catch (Exception err) {
            Log.i("Error getPrecios Iva",err.getMessage());
        }
        return precio;
    }

    /**
     * Reads the price the user typed in txtPrecioLectura; the item only decides whether tax is
     * removed. A null item gives 0.0. For example, with Constantes.IVA = 12 and 11.20 typed, a
     * taxed item yields 11.20 / 1.12 = 10.0.
     */
    private Double getPreciosinIva(Item itemActual) {
        String precior = "0.0";
        Double txtProductoprecio;
        txtProductoprecio=0.0;
        try {
            if (itemActual != null) {
                if (itemActual.getIva() == 1 && Contexto.incluiriva==1)  //tiene impuesto
                    precior =Utils.redondear4(Double.valueOf(txtPrecioLectura.getText().toString()) / (1 + (Constantes.IVA / 100)));

                else
                    precior = txtPrecioLectura.getText().toString();

            }
            txtProductoprecio = Double.valueOf(precior);
        } catch (Exception err) {
            Log.i("Error getPrecios Iva",err.getMessage());
            // Falls back to the last value assigned to precior, which is still "0.0" when the
            // division step threw.
            txtProductoprecio = Double.valueOf(precior);
        }
        return txtProductoprecio;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu =menu;
        getMenuInflater().inflate(R.menu.pedidos, menu);
        return true;
    }

    /**
     * Sums every payment amount; an empty list gives 0.0.
     */
    private Double totalizarPagos() {
        Double total = 0.0;
        for (DetallePagoPedido detalle :listaDetallePagoPedido) {
            total = total + detalle.getMonto();
        }
        return total;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.mnuGrabar) {
            // presionoGrabar is set before either branch runs. A read-only order never reaches
            // Grabar, and printing is offered only when the user's printer setting is 1.
            presionoGrabar = 1;
            if (Contexto.idPedidosoloLectura == 1) {
                // read-only order: only offer to print the receipt
                if (Contexto.usuario.getImpresora() == 1)
                    confirmacionYesNoImprimir("Desea Imprimir el recibo", "Confirmaci\u00f3n", false);
            } else {
                Grabar();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The warehouse can be changed only while the order has no lines. An empty bodegas string
     * means the user has just the one warehouse in getIdbodega().
     */
    public void ElegirBodega(View view) {
        try {
            if (Contexto.usuario.getBodegas().length() ==0 ) {
                Utils.alert(PedidosActivity.this, "El usuario solo tiene la bodega #" + Contexto.usuario.getIdbodega() + " asignada");
            }
            else {
                if (listaDetallePedido.size()<=0) {
                View promptsView = LayoutInflater.from(this).inflate(R.layout.popupbodega, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptsView);


                final Spinner cboBodega = (Spinner) promptsView.findViewById(R.id.cboBodega);
                Contexto.usuario.getBodegas().split(",");
                // The bodegas string goes verbatim inside "in(...)", so it must be a
                // comma-separated list of numeric ids.
                Cursor cur = DataAccessObject.getCatalogoCursor("bodega", " where id in("+Contexto.usuario.getBodegas()+")");
                SimpleCursorAdapter adapter = new SimpleCursorAdapter  (this,
                        android.R.layout.simple_spinner_item,
                        cur,
                        new String[]{"nombre"},
                        new int[]{android.R.id.text1}, 1);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cboBodega.setAdapter(adapter);
                int cont=0;
                int pos=0;
                // Preselects the user's current warehouse by matching column 0 as the id. If it is
                // not in the list, position 0 stays selected.
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {

                    if (cur.getInt(0)==Contexto.usuario.getIdbodega()){
                        pos=cont;
                        break;
                    }
                    cont++;
                    cur.moveToNext();
                }
                cboBodega.setSelection(pos);

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With a SimpleCursorAdapter, getSelectedItemId returns
                                        // the row's _id column, so the query must expose the
                                        // warehouse id under that name.
                                        Contexto.usuario.setIdbodega((int)cboBodega.getSelectedItemId());


                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

            }
            else
            {
                Utils.alert(PedidosActivity.this, "El pedido ya tiene itemas en bodega #" + Contexto.usuario.getIdbodega() + ", no es posible cambiar la bodega");
            }
            }
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void gestionarDetalle(View view)
    {
        gestionarDetalle();
    }

    private void gestionarDetalle()
    {
        try {
            // detalletemporal starts as the same list object as listaDetallePedido, so the adapter
            // edits the order lines directly until a search reassigns detalletemporal to the
            // result of getItemsDetallePedido.
            detalletemporal= listaDetallePedido;
            View promptsView = LayoutInflater.from(this).inflate(R.layout.popupadditem, null);
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            final EditText txtNombreProducto = (EditText)promptsView.findViewById(R.id.txtNombreProducto);
            txtSubtotal1 = (TextView)promptsView.findViewById(R.id.txtSubtotal1);
            lstItems   = (ListView)promptsView.findViewById(R.id.lstItems);
            ImageButton btnAgregar   = (ImageButton) promptsView.findViewById(R.id.btnAgregar);
            final Spinner cboProveedor = (Spinner) promptsView.findViewById(R.id.cboProveedor);

            final DetallePedidoAdapter adapter =new DetallePedidoAdapter(this, R.layout.lista_addproductos,detalletemporal);
            lstItems.setAdapter(adapter);

            Cursor cur = DataAccessObject.getProveedor();
            SimpleCursorAdapter adapterProveedor = new SimpleCursorAdapter  (this,
                    android.R.layout.simple_spinner_item,
                    cur,
                    new String[]{"nombre"},
                    new int[]{android.R.id.text1}, 1);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cboProveedor.setAdapter(adapterProveedor);
            btnAgregar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });

            cboProveedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {

                    // Spinner also reports the initial selection once its adapter is set, so this
                    // can refilter the list as soon as the dialog opens. Column 0 of the provider
                    // row is its id.
                    int proveedor = ((Cursor)cboProveedor.getItemAtPosition(position)).getInt(0);
                    String filtrosql="";
                    // Name search starts at 3 characters. Shorter text filters by provider alone,
                    // and with provider -1 (no provider filter) the list is left unchanged.
                    if (txtNombreProducto.getText().length()>=3) {
                        // single quotes are doubled so the typed text stays inside the SQL literal
                        String nombre = txtNombreProducto.getText().toString().replace("'", "''");
                        if (proveedor==-1)
                            filtrosql = "where name like '%" + nombre + "%' order by name";
                        else
                            filtrosql ="where name like '%" + nombre + "%' and idsupplier="+ proveedor+" order by name";

                        // A new adapter is built for every result so the list shows the new
                        // detalletemporal instead of the old list object.
                        detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                        final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                        lstItems.setAdapter(adapter);

                    }
                    else
                    if (proveedor!=-1){
                        filtrosql ="where  idsupplier="+ proveedor;
                        detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                        final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                        lstItems.setAdapter(adapter);

                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });



            txtNombreProducto.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                        String filtrosql="";
                    // getItemAtPosition moves the shared provider cursor to the selected row
                    // before column 0 is read.
                    int proveedor = ((Cursor)cboProveedor.getItemAtPosition(cboProveedor.getSelectedItemPosition())).getInt(0);
                    if (s.length()>=3) {
                        // single quotes are doubled so the typed text stays inside the SQL literal
                        String nombre = s.toString().replace("'", "''");
                        if (proveedor==-1)
                            filtrosql = "where name like '%" + nombre + "%' order by name";
                        else
                            filtrosql ="where name like '%" + nombre + "%' and idsupplier="+ proveedor+" order by name";

                        detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                        final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                        lstItems.setAdapter(adapter);

                    }
                    else
                        if (proveedor!=-1){
                            filtrosql ="where  idsupplier="+ proveedor+" order by name";
                            detalletemporal = DataAccessObject.getItemsDetallePedido(filtrosql, listaDetallePedido);
                            final DetallePedidoAdapter adapter =new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos,detalletemporal);
                            lstItems.setAdapter(adapter);

                        }

                }
            });


            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AgregarProductoExterno();
                                }
                            })
                    .setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            // The size is applied after show(), because the dialog window's layout is set when it
            // is shown. This makes the item picker fill the screen.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            alertDialog.getWindow().setLayout(width, height);

        }
        catch (Exception err)
        {
        }

    }

    public void gestionarPagos(View view)
    {
        gestionarPagos();
    }

    /**
     * Payment dialog. Totals come from the text of txtTotal; if that text does not parse as a
     * Double, the exception is swallowed and no dialog appears.
     */
    private void  gestionarPagos() {
        try {

            View promptsView = LayoutInflater.from(this).inflate(R.layout.popupformapago, null);
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            TextView txtTotalUno  = (TextView)promptsView.findViewById(R.id.txtTotal);
            final TextView txtTotalPagado = (TextView)promptsView.findViewById(R.id.txtTotalPagado);
            final TextView txtPorPagar   = (TextView)promptsView.findViewById(R.id.txtPorPagar);
            final EditText txtMonto   = (EditText)promptsView.findViewById(R.id.txtMonto);
            final EditText txtNumero   = (EditText)promptsView.findViewById(R.id.txtNumero);
            final EditText txtNumCta  = (EditText)promptsView.findViewById(R.id.txtNumCta);
            final Spinner cboTarjetas = (Spinner) promptsView.findViewById(R.id.cboTarjetas);
            final Spinner cboFP = (Spinner) promptsView.findViewById(R.id.cboFP);

            lstPagos   = (ListView)promptsView.findViewById(R.id.lstPagos);
            ImageButton btnAgregar   = (ImageButton) promptsView.findViewById(R.id.btnAgregar);
            txtTotalUno.setText(txtTotal.getText().toString());


            Utils.setAdapterSpinnerCatalogo(cboTarjetas,"BANK",this);
            Utils.setAdapterSpinnerCatalogo(cboFP,"FORMASPAGO",this);


            DetallePagoAdapter adapter =new DetallePagoAdapter(this, R.layout.listapagospedido,listaDetallePagoPedido);
            lstPagos.setAdapter(adapter);

            Double totalPagado = totalizarPagos();
            Double totalFactura=Double.valueOf(txtTotal.getText().toString());
            txtTotalPagado.setText( Utils.doubleToString(totalPagado));
            // Amount still owed, negative when overpaid. For example, a total of 100.00 with 60.00
            // paid shows 40.00.
            Double porpagar = (totalFactura-totalPagado);
            txtPorPagar.setText( Utils.doubleToString(porpagar));

            btnAgregar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        // Only the amount is required. An empty account or document number is
                        // stored as an empty string, and an unparsable amount ends in the "datos
                        // mas ingresados" alert.
                        if (txtMonto.getText().toString().length() > 0) {
                            DetallePagoPedido detallePagoPedido = new DetallePagoPedido();
                            Cursor c = (Cursor) cboFP.getSelectedItem();
                            // In the payment-form catalog cursor, column 1 holds the name and
                            // column 0 the id.
                            detallePagoPedido.setFormaPago(c.getString(1));
                            detallePagoPedido.setIdFormaPago(c.getInt(0));
                            detallePagoPedido.setMonto(Double.valueOf(txtMonto.getText().toString()));
                            detallePagoPedido.setNumeroCuenta(txtNumCta.getText().toString());
                            detallePagoPedido.setNumerodocumento(txtNumero.getText().toString());
                            // The bank spinner's selection is recorded whatever payment form is
                            // chosen, including when the spinner is hidden.
                            detallePagoPedido.setIdBanco(((Cursor) cboTarjetas.getSelectedItem()).getInt(0));
                            listaDetallePagoPedido.add(detallePagoPedido);
                            // The adapter is rebuilt on every add so the list redraws with the new
                            // entry; the totals below are then recomputed from the whole list.
                            DetallePagoAdapter adapter = new DetallePagoAdapter(PedidosActivity.this, R.layout.listapagospedido, listaDetallePagoPedido);
                            lstPagos.setAdapter(adapter);
                            txtMonto.setText("");
                            txtNumCta.setText("");
                            txtNumero.setText("");
                            Double total = 0.0;
                            Double diferencia = 0.0;
                            total = totalizarPagos();
                            txtTotalPagado.setText(Utils.doubleToString(total));
                            Double totalFactura = Double.valueOf(txtTotal.getText().toString());
                            diferencia = (totalFactura - total);
                            txtPorPagar.setText(Utils.doubleToString(diferencia));


                        } else {
                            Utils.alert(PedidosActivity.this, "Complete los datos");
                        }
                    } catch (Exception err) {
                        Utils.alert(PedidosActivity.this, "datos mas ingresados");
                    }

                }
            });


            // The payment-form name, compared case-insensitively, decides which fields are visible
            // and which catalog fills cboTarjetas. Any other form hides the spinner and the
            // account but keeps the document number.
            cboFP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String fp = ((Cursor) parent.getItemAtPosition(position)).getString(1);

                    if (fp.equalsIgnoreCase("CHEQUE")) {
                        cboTarjetas.setVisibility(View.VISIBLE);
                        txtNumero.setVisibility(View.VISIBLE);
                        txtNumCta.setVisibility(View.VISIBLE);
                        Utils.setAdapterSpinnerCatalogo(cboTarjetas,"BANK",PedidosActivity.this);

                    }else

                       if (fp.equalsIgnoreCase("RETENCION TAX")) {
                            cboTarjetas.setVisibility(View.VISIBLE);
                            txtNumero.setVisibility(View.VISIBLE);
                            txtNumCta.setVisibility(View.GONE);
                            Utils.setAdapterSpinnerCatalogo(cboTarjetas,"CODIGOSRI",PedidosActivity.this);

                    } else
                        if (fp.equalsIgnoreCase("RETENCION FUENTE")) {
                           cboTarjetas.setVisibility(View.VISIBLE);
                           txtNumero.setVisibility(View.VISIBLE);
                           txtNumCta.setVisibility(View.GONE);
                           Utils.setAdapterSpinnerCatalogo(cboTarjetas,"CODIGOS_FTE",PedidosActivity.this);

                          } else
                             if (fp.equalsIgnoreCase("TARJETA CREDITO")) {
                                 cboTarjetas.setVisibility(View.VISIBLE);
                                 txtNumero.setVisibility(View.VISIBLE);
                                 txtNumCta.setVisibility(View.VISIBLE);
                                 Utils.setAdapterSpinnerCatalogo(cboTarjetas,"TARJETAS",PedidosActivity.this);

                            } else {
                                cboTarjetas.setVisibility(View.GONE);
                                txtNumero.setVisibility(View.VISIBLE);
                                txtNumCta.setVisibility(View.GONE);

                            }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });



            // set dialog buttons
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            final AlertDialog alertDialogFormaPago = alertDialogBuilder.create();

            alertDialogFormaPago.show();
        }

        catch (Exception err)
        {
        }

    }

}
