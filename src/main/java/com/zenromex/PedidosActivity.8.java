package com.zenromex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.DetallePagoPedido;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Pedido;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Order entry screen. It implements the Play services connection and location callbacks, and keeps
 * the order lines in listaDetallePedido, shown through lstDetalle, and the payments in lstPagos.
 */
public class PedidosActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks ,GoogleApiClient.OnConnectionFailedListener,LocationListener {


    private AutoCompleteTextView txtNombreProducto;
    private EditText txtCodigoProducto;
    private EditText  txtPrecio;
    private TextView txtSubtotal;
    private EditText txtUnidades;
    private TextView txtNLinea;

    private ListView lstDetalle;
    private ListView lstPagos;


    private Pedido pedido;
    private DetallePedido detallePedido;
    private ArrayList<DetallePedido> listaDetallePedido;
    private Activity act;
    private EditText txtBultos;

    private boolean continuarEliminar;


    /**
     * A holder is created on every getView call and is never stored as a view tag. Its posicion is
     * the index at bind time, and the delete handler relies on it.
     */
    static class ViewHolderDetalle {
        TextView txtNombreProducto;
        TextView txtBultos;
        TextView txtUnidades;
        TextView txtParcial1;
        TextView txtParcial2;
        TextView txtSubParcial;
        TextView txtLinea;
        ImageButton btnBorrar;
        ImageButton btnEditar;
        LinearLayout layoutPedido;
        DetallePedido detallePedido;
        int posicion;
    }

    static class ViewHolderDetallePago {
        TextView txtFormaPago;
        TextView txtMonto;
        TextView txtNumero;
        ImageButton btnEliminar;
        int posicion;
    }

    static class ViewHolderDetallePedido {
        TextView txtNombreProducto;
        TextView txtCantidad;
        TextView txtPrecio;
        ImageButton btnAdd;
        TextView txtStock;
        ImageView txtLed;
        TextView txtSubtotal;
        int posicion;
    }

    /**
     * Adapter for order lines. Edit and delete write back into the list it was built with.
     */
    private class DetalleAdapter extends ArrayAdapter<DetallePedido> {

        private ArrayList<DetallePedido> detalle;



        public DetalleAdapter(Context context, int textViewResourceId, ArrayList<DetallePedido> detalle) {
            super(context, textViewResourceId, detalle);
            this.detalle = detalle;


        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View v = convertView;
            ViewHolderDetalle holder ;

            if (v == null) {
                // A convertView is reused when one is passed in. A new row is inflated only when
                // there is none to recycle.
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_detallepedido, null);
            }

            holder = new ViewHolderDetalle();
            holder.txtNombreProducto = (TextView) v.findViewById(R.id.txtNombreProducto);
            holder.txtBultos = (TextView) v.findViewById(R.id.txtBultos);
            holder.txtUnidades = (TextView) v.findViewById(R.id.txtUnidades);
            holder.txtParcial1 = (TextView) v.findViewById(R.id.txtParcial1);
            holder.txtParcial2 = (TextView) v.findViewById(R.id.txtParcial2);
            holder.txtSubParcial = (TextView) v.findViewById(R.id.txtSubParcial);
            holder.btnBorrar = (ImageButton) v.findViewById(R.id.btnBorrar);
            holder.btnEditar = (ImageButton) v.findViewById(R.id.btnEdit);
            holder.layoutPedido=(LinearLayout) v.findViewById(R.id.layoutPedido);
            holder.txtLinea=(TextView) v.findViewById(R.id.txtLinea);

            holder.posicion=position;

            final DetallePedido linea = detalle.get(position);

            holder.detallePedido=linea;

            if (linea != null) {
                // The line-count label is refreshed from the whole list on every row bind, not per
                // row.
                txtNLinea.setText(String.valueOf( listaDetallePedido.size()));
                if (holder.txtNombreProducto != null) {
                    holder.txtNombreProducto.setText(linea.getItem().getName());
                }
                if (holder.txtBultos != null) {
                    holder.txtBultos.setText(linea.getBultos().toString());
                }
                if (holder.txtUnidades != null) {
                   int bultos = 0;
                    try {
                        // Integer division gives whole boxes and the remainder gives loose units.
                        // For example, cantidad 27 with 12 per box gives 2 boxes and 3 units,
                        // shown as "2C3U", or "2.3" in mode 3.
                        bultos = linea.getCantidad().intValue() / linea.getItem().getUnidadescaja().intValue();
                    } catch (Exception e) {

                    }
                    int unidades = linea.getCantidad().intValue() % linea.getItem().getUnidadescaja().intValue();

                    String note="";
                    try {
                        // A null noteunidad is caught as NullPointerException, which leaves note
                        // empty, the same as an empty string.
                        if (linea.getItem().getNoteunidad().length() > 0) {
                            note = "(" + linea.getItem().getNoteunidad() + ")";
                        } else {
                            note = "";
                        }
                    }catch (NullPointerException e){

                    }
                    if (Contexto.usuario.getModificarPrecios()==3) {
                                      //si es 3 no muestro las unidades caja
                        holder.txtUnidades.setText(bultos + "." + unidades + note);

                    } else {
                        holder.txtUnidades.setText(bultos + "C" + unidades + "U" + note);
                    }
                }
                if (holder.txtParcial1 != null) {
                    if(linea.getItem().getIva()==1) {
                        holder.txtParcial1.setText("Pvp: "+getString(R.string.simbolomoneda) + " " + Utils.redondear4(linea.getPrecio() * (1 + Constantes.IVA / 100)));
                    }else{
                        holder.txtParcial1.setText("Pvp: "+getString(R.string.simbolomoneda) + " " + Utils.redondear4(linea.getPrecio()));
                    }
                }
                if (holder.txtParcial2 != null) {
                    holder.txtParcial2.setText(getString(R.string.simbolomoneda) + linea.getParcial2());
                }
                if (holder.txtSubParcial != null) {
                    if(linea.getItem().getIva()==1) {
                        holder.txtSubParcial.setText( getString(R.string.simbolomoneda) +" "+Utils.redondear4(linea.getSubparcial() * (1 + Constantes.IVA / 100)));
                    }else{
                        holder.txtSubParcial.setText( getString(R.string.simbolomoneda) +" "+Utils.redondear4(linea.getSubparcial() ));
                    }
                }
                // A disabled product code field is the signal that lines cannot be changed. The
                // buttons are hidden, but their listeners are still attached.
                if (txtCodigoProducto.isEnabled()==false){
                    holder.btnBorrar.setVisibility(View.INVISIBLE);
                    holder.btnEditar.setVisibility(View.INVISIBLE);
                }
            }
            // vengo de promocion
            if (linea!=null&&linea.isPromocion()){
                holder.btnBorrar.setEnabled(false);
                holder.btnEditar.setEnabled(false);
                holder.layoutPedido.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }else {

                holder.layoutPedido.setBackgroundColor(Color.WHITE);
                holder.btnBorrar.setEnabled(true);
            }
            // This runs after the promotion block, so a line with despromocion greater than 0 has
            // its edit button disabled even when it is not itself a promotion.
            if (linea.getDespromocion()>0) {
                holder.btnEditar.setEnabled(false);
            }else{
                holder.btnEditar.setEnabled(true);}

            holder.btnEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        LayoutInflater li = LayoutInflater.from(PedidosActivity.this);
//tomo la vista de popupedititem.xml
                        View promptsView = li.inflate(R.layout.popupedititem, null);

                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(PedidosActivity.this);


                        alertDialogBuilder.setView(promptsView);

                        final TextView txtNombre = (TextView) promptsView.findViewById(R.id.txtNombreItem);
                        final TextView txtPrecio = (TextView) promptsView.findViewById(R.id.txtPrecio);

                        TextView lblPrecio = (TextView) promptsView.findViewById(R.id.txtLabelPrecio);
                        TextView lblSubtotal = (TextView) promptsView.findViewById(R.id.txtLabelSubtotal);
                        TextView lblBultos = (TextView) promptsView.findViewById(R.id.txtLabelBultos);
                        TextView lblCantidad = (TextView) promptsView.findViewById(R.id.txtLabelCantidad);
                        TextView lblDescuento = (TextView) promptsView.findViewById(R.id.txtDescuentoLabel);
                        final EditText txtUnidades = (EditText) promptsView.findViewById(R.id.txtUnidades);
                        final EditText txtDescuento = (EditText) promptsView.findViewById(R.id.txtDescuento);

                        final EditText txtTotal = (EditText) promptsView.findViewById(R.id.txtSubtotal);

                        final EditText txtNoUnidades = (EditText) promptsView.findViewById(R.id.txtBultos);
                        final EditText txtNoCantidad = (EditText) promptsView.findViewById(R.id.txtCantidad);


                        final Double precio,cantidad;
                        Double preciotem = 0.0;
                        int iva = ((linea != null) ? linea.getItem().getIva() : 0);
                        if(iva == 1){
                            preciotem=linea.getPrecio();
                        }else{
                            preciotem=linea.getPrecio();
                        }
                        // precio is the line's current discounted net price, fixed for the life of
                        // this dialog.
                        precio=preciotem;

                        // The total quantity in units is loose units plus boxes times units per
                        // box. For example, 3 + 2*12 = 27.
                        cantidad=linea.getUnidades()+(linea.getBultos()*linea.getItem().getUnidadescaja());

                        txtNoUnidades.setText(linea.getBultos().toString());
                        txtNombre.setText(linea.getItem().getName());
                        txtPrecio.setText(String.valueOf(precio));
                        txtUnidades.setText(linea.getUnidades().toString());
                        txtNoCantidad.setText(cantidad.toString());
                        txtNoCantidad.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // Stock is read again on every text change in the quantity field.
                                // It only triggers a warning and never blocks the typed value.
                                Double stock = DataAccessObject.getStock(Contexto.usuario.getIdbodega(),Integer.parseInt(linea.getItem().getId()));

                                if (s.toString().length() > 0) {
                                    if (Contexto.usuario.getControlstock()== 1) {
                                        try {
                                            if (Double.parseDouble(s.toString()) >= stock) {
                                                Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                    try {
                                        // The live subtotal uses the price captured when the
                                        // dialog opened. Text that fails to parse leaves the
                                        // previous total in place.
                                        txtTotal.setText(Utils.redondear(Double.valueOf(s.toString()) * precio));
                                    } catch (Exception e) {
                                    }
                                    Totalizar();
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        txtTotal.setText(Utils.redondear(cantidad * precio));

                        txtTotal.setEnabled(false);
                        // The discount percent is derived from the price ratio. For example,
                        // precioOriginal 10 and precio 9 give 100*(1-0.9) = 10. It is then divided
                        // by 100, so getDescuentoMaximo is compared against a fraction (0.10), not
                        // a percent.
                        txtDescuento.setText(Utils.doubleToString(100*(1- ( linea.getPrecio()/linea.getPrecioOriginal()))));
                        Double descuento;
                        try{
                            descuento=Double.valueOf(txtDescuento.getText().toString())/100;
                        }catch (Exception e){
                            descuento=0.0;
                        }
                        // This step changes linea's descuentoUnitario and precio as soon as the
                        // dialog is built, before OK or Cancel is pressed.
                        if(descuento<=Contexto.usuario.getDescuentoMaximo()) {
                            if (txtNoUnidades.getText().length() > 0
                                    && Utils.isNumeric(txtNoUnidades.getText().toString())) {
                                Double unidades = Double.valueOf(txtNoUnidades.getText().toString());
                                txtNoCantidad.setText(cantidad.toString());
                                txtTotal.setText(Utils.redondear4(cantidad * linea.getPrecioOriginal()));
                                linea.setDescuentoUnitario(linea.getPrecioOriginal()*descuento);
                                linea.setPrecio(linea.getPrecioOriginal()-linea.getDescuentoUnitario());
                                txtPrecio.setText(precio.toString());
                            }
                        }else{
                            Utils.alert(act,"Descuento excede el valor permitido:"+Contexto.usuario.getDescuentoMaximo());
                        }
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Double descuento;
                                                try{
                                                    descuento=Double.valueOf(txtDescuento.getText().toString())/100;
                                                }catch (Exception e){
                                                    descuento=0.0;
                                                }
                                                // On OK the discount is checked against
                                                // Contexto.descmax. When it is over that limit,
                                                // nothing on the line is changed.
                                                if(descuento<=Contexto.descmax) {
                                                    Double cantidad=0.0;
                                                    try {
                                                         cantidad = Double.valueOf(txtNoCantidad.getText().toString());
                                                    }catch (Exception e){
                                                        cantidad = 0.0;
                                                    }
                                                    Double precio=linea.getPrecioOriginal();
                                                    Double stock = DataAccessObject.getStock( Contexto.usuario.getIdbodega(),Integer.parseInt(linea.getItem().getId()));

                                                    // With stock control on, the quantity is clamped to
                                                    // the stock from the data access layer. For example,
                                                    // stock 5 and 8 typed gives 5. Typing exactly the
                                                    // stock amount also shows the warning.
                                                    if (Contexto.usuario.getControlstock() == 1 && cantidad >= stock) {
                                                        Utils.alert(PedidosActivity.this, "No existe mas stock, máximo " + stock);
                                                        cantidad=stock;
                                                    }
                                                    // The position is the one captured when the row was
                                                    // bound. The whole quantity is stored as loose units
                                                    // with bultos set to 0. For example, precioOriginal
                                                    // 10 at 15% gives descuentoUnitario 1.5, precio 8.5
                                                    // and subparcial 8.5 * cantidad, all net of tax.
                                                    listaDetallePedido.get(position).setCantidad(cantidad);
                                                    listaDetallePedido.get(position).setBultos(0.0);
                                                    listaDetallePedido.get(position).setUnidades(cantidad);
                                                    listaDetallePedido.get(position).setDescuentoUnitario(precio*descuento);
                                                    listaDetallePedido.get(position).setPrecio(precio-(precio*descuento));
                                                    listaDetallePedido.get(position).setSubparcial(listaDetallePedido.get(position).getPrecio() * cantidad);
                                                    Totalizar();
                                                }else{
                                                    Utils.alert(act,"Descuento excede el valor permitido:"+Contexto.usuario.getDescuentoMaximo());
                                                    dialog.cancel();
                                                }

                                            }
                                        })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            holder.btnBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ConfirmarAccion("Esta seguro que desea eliminar?","Confirmar Eliminación");
                }

                public void ConfirmarAccion(String mensaje, String titulo) {

                    AlertDialog.Builder confirmBox = new AlertDialog.Builder(PedidosActivity.this);
                    confirmBox.setMessage(mensaje);
                    confirmBox.setCancelable(false);
                    confirmBox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Lines are removed only when Contexto.idPedidosoloLectura is -1.
                            // Otherwise the dialog just closes and the list is unchanged.
                            if (Contexto.idPedidosoloLectura == -1) {

                                continuarEliminar = true;
                                // Removal uses the position from bind time. When the adapter is
                                // built as at 392, detalle is the same list object as
                                // listaDetallePedido.
                                detalle.remove(holder.posicion);
                                // Promotions are recalculated before Totalizar, so the totals
                                // include promotion lines added or dropped by the removal. Sorting
                                // comes afterwards so the new order is what gets displayed.
                                CalcularPromociones();
                                Totalizar();
                                Collections.sort(listaDetallePedido, DetallePedido.DetalleMaster);
                                txtNLinea.setText(String.valueOf( listaDetallePedido.size()));
                                // A new adapter is set instead of notifying the old one, which
                                // forces every row to rebind with fresh positions.
                                DetalleAdapter adapter = new DetalleAdapter(PedidosActivity.this,
                                        R.layout.list_detallepedido, listaDetallePedido);
                                lstDetalle.setAdapter(adapter);
                            }
                            dialog.cancel();
                        }
                    });

                    confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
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
     * Adapter for the payments on the order. Deleting removes the payment from the list it was
     * built with.
     */
    private class DetallePagoAdapter extends ArrayAdapter<DetallePagoPedido> {

        private ArrayList<DetallePagoPedido> detalle;

        public DetallePagoAdapter(Context context, int textViewResourceId, ArrayList<DetallePagoPedido> detalle) {
            super(context, textViewResourceId, detalle);
            this.detalle = detalle;


        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View v = convertView;
            ViewHolderDetallePago holder ;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listapagospedido, null);
            }

            holder = new ViewHolderDetallePago();
            holder.txtFormaPago = (TextView) v.findViewById(R.id.txtFP);
            holder.txtNumero = (TextView) v.findViewById(R.id.txtNumero);
            holder.txtMonto = (TextView) v.findViewById(R.id.txtMonto);
            holder.btnEliminar = (ImageButton) v.findViewById(R.id.btnEliminar);

            holder.posicion=position;

            DetallePagoPedido linea = detalle.get(position);


            if (linea != null) {
                if (holder.txtFormaPago != null) {
                    holder.txtFormaPago.setText(linea.getFormaPago());
                }
                if (holder.txtNumero != null) {
                    holder.txtNumero.setText(linea.getNumerodocumento());
                }
                if (holder.txtMonto != null) {
                    // The amount is shown as the raw number, with no currency symbol or rounding.
                    holder.txtMonto.setText(linea.getMonto().toString());
                }
            }

            holder.btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmarAccion("Esta seguro que desea eliminar?","Confirmar Eliminación");

                }

                public void ConfirmarAccion(String mensaje, String titulo) {

                    AlertDialog.Builder confirmBox = new AlertDialog.Builder(PedidosActivity.this);
                    confirmBox.setMessage(mensaje);
                    confirmBox.setCancelable(false);
                    confirmBox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            continuarEliminar = true;
                            // The payment is removed by its bind-time position, and the payment
                            // list is re-displayed through a new adapter.
                            detalle.remove(holder.posicion);
                            Collections.sort(listaDetallePedido, DetallePedido.DetalleMaster);
                            DetallePagoAdapter adapter = new DetallePagoAdapter(PedidosActivity.this,
                                    R.layout.listapagospedido, detalle);
                            lstPagos.setAdapter(adapter);

                            dialog.cancel();
                        }
                    });

                    confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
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

}
