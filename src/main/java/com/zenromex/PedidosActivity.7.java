package com.zenromex;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Pedido;
import com.zenromex.utils.BluetoothService;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;

public class PedidosActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private DetallePedido detallePedido;
    private ListView lstItems;
    private AutoCompleteTextView txtNombreProducto;
    private EditText txtPrecio;
    private TextView txtSubtotal;
    private ArrayList<DetallePedido> detalletemporal;


    // In an individual entry there are these
    static class ViewHolderDetallePedido {
        ImageView txtLed;
        TextView txtNombreProducto;
        TextView txtCantidad;
        TextView txtStock;
        ImageButton btnAdd;
        TextView txtPrecio;
        TextView txtSubtotal;
        int posicion;

    }

    /**
     * Prints one full ticket per configured copy. A count of zero or less prints nothing.
     */
    private void ImprimirFactura3(BluetoothService mService, Pedido pedido) {
        for (int i =0;i<Contexto.usuario.getNumerocopiasventa();i++) {

            // The setup commands are repeated at the start of every copy, so each copy begins with
            // the same alignment, font, spacing and code page.
            mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.write(BluetoothService.SELECT_FONT_B);
            mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
            mService.write(BluetoothService.CODE_PAGE);
            mService.sendMessage(Contexto.usuario.getNombrempresa() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("RUC:" + Contexto.parametro.getRuc() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.write(BluetoothService.ALIGN_LEFT);
            mService.sendMessage("FECHA: " + Utils.getStrDate(pedido.getT_ini()) + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("CLI: " + pedido.getCustomer().getRuc() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("NOMBRE: " + pedido.getCustomer().getName() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("DIRECCION: " + pedido.getCustomer().getAddress() + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            // Date, order id and user id are joined with no separator, so different pairs can
            // print the same number. For example, ids 1 and 23 give the same digits as 12 and 3.
            mService.sendMessage("# DOC: " + Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() + "\n", "GBK");
            mService.sendMessage("------------------------------------------\n", "GBK");

            // The four widths add up to 42 columns, including the newline inside the last field.
            String header = String.format("%8s%-13s%10s%11s", " CANT ", "PRODUCTO", " PRECIO", " SUMAN\n");
            mService.sendMessage(header, "GBK");
            mService.sendMessage("------------------------------------------\n","GBK");
            mService.write(BluetoothService.ALIGN_RIGHT);
            for (DetallePedido item:pedido.getDetalle()) {
                String cant= item.getCantidad().toString();
                String detalle= item.getItem().getName();
                String precio, suman;
                // Names longer than 34 characters are cut and shorter ones padded, so each name
                // fills exactly the product column.
                if(detalle.length()>=34)
                    detalle= item.getItem().getName().substring(0,34);
                else
                    detalle= Utils.padRight(detalle,34);

                if(item.getIva()==1) {
                    // Taxed lines print the unit price with IVA added. For example, IVA 12 turns a
                    // price of 10 into 11.2 before rounding. The line total is rounded from the
                    // unrounded product, so SUMAN need not equal the printed PRECIO times CANT.
                    precio = Utils.padLeft(Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100))),31);
                    suman = Utils.padLeft(Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)) * item.getCantidad()),11);
                }
                else{
                    precio = Utils.redondear(item.getPrecio());
                    suman = Utils.redondear(item.getPrecio() * item.getCantidad());
                }
                // The newline is inside the padded argument, so a 34-character name plus newline
                // is already past the width and gets no extra padding.
                mService.sendMessage(String.format("%8s%-34s", cant + " ", detalle+"\n"), "GBK");
                mService.sendMessage(String.format("%31s%11s", precio, suman+"\n"), "GBK");
                mService.sendMessage("\n", "GBK");
            }
            mService.sendMessage("------------------------------------------\n","GBK");
            // Totals come from the order itself, not from the printed lines, so they can differ
            // from the sum of the SUMAN column by rounding.
            mService.sendMessage(String.format("%21s%22s", "SUBIVA  0%:", Utils.redondear(pedido.getSubt0())+"\n"), "GBK");
            // intValue drops any fraction from the rate, so 14.5 prints as 14.
            mService.sendMessage(String.format("%21s%22s", "SUBIVA " + Constantes.IVA.intValue() + "%:", Utils.redondear(pedido.getSubtx())+"\n"), "GBK");
            mService.sendMessage(String.format("%21s%22s", "IVA:",Utils.redondear(pedido.getIva())+"\n"),"GBK");
            mService.sendMessage(String.format("%21s%22s", "TOTAL:", Utils.redondear(pedido.getTotal())+"\n"),"GBK");
            mService.write(BluetoothService.ALIGN_LEFT);
            // The order note and the user's notes must not be null, since length is called on
            // them. Empty ones are skipped.
            if(pedido.getNota().length()>0)
                mService.sendMessage(" Nota:" + pedido.getNota()+"\n","GBK");
            if(Contexto.usuario.getNota1().length()>0)
                mService.sendMessage(" " + Contexto.usuario.getNota1()+"\n","GBK");
            if(Contexto.usuario.getNota2().length()>0)
                mService.sendMessage(" " + Contexto.usuario.getNota2()+"\n","GBK");
            if(Contexto.usuario.getNota3().length()>0)
                mService.sendMessage(" " + Contexto.usuario.getNota3()+"\n","GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("www.empresa.example\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("Firma Cliente:" + "___________________________" + "\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
            mService.sendMessage("\n", "GBK");
        }
    }

    /**
     * Wider layout: the line columns add up to 59, CANT 8, PRODUCTO 30, a one-space gap, PRECIO 10
     * and SUMAN 10.
     */
    private void ImprimirFactura2(BluetoothService mService, Pedido pedido){
        for (int i =0;i<Contexto.usuario.getNumerocopiasventa();i++) {

            mService.write(BluetoothService.SELECT_DEFAULT_PRINT);
            mService.write(BluetoothService.ALIGN_CENTER);
            mService.write(BluetoothService.SELECT_FONT_B);
            mService.write(BluetoothService.SELECT_DEFAULT_SPACE);
            mService.write(BluetoothService.CODE_PAGE);

                mService.sendMessage(Contexto.usuario.getNombrempresa() + "\n", "GBK");
                mService.sendMessage(" RUC:" + Contexto.parametro.getRuc() + "\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);
                mService.sendMessage(" FECHA: " + Utils.getStrDate(pedido.getT_ini()) + "\n", "GBK");
                mService.sendMessage(" CLI: " + pedido.getCustomer().getRuc() + "\n", "GBK");
                mService.sendMessage(" NOMBRE: " + pedido.getCustomer().getName() + "\n", "GBK");
                mService.sendMessage(" DIRECCION: " + pedido.getCustomer().getAddress() + "\n", "GBK");
                mService.sendMessage(" # DOC: " + Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() + "\n", "GBK");
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");
                String header = String.format("%8s%-30s%1s%10s%10s", " CANT ", "PRODUCTO", " ", " PRECIO", " SUMAN\n");
                mService.sendMessage(header, "GBK");
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");

                for (DetallePedido item : pedido.getDetalle()) {
                    String cant = item.getCantidad().toString();
                    String detalle = item.getItem().getName();
                    String precio, suman;
                    // Only names longer than 30 characters are cut here. The %-30s in the format
                    // pads the shorter ones.
                    if (detalle.length() >= 30)
                        detalle = item.getItem().getName().substring(0, 30);
                    if (item.getIva() == 1) {
                        precio = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)));
                        suman = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)) * item.getCantidad());
                    } else {
                        precio = Utils.redondear(item.getPrecio());
                        suman = Utils.redondear(item.getPrecio() * item.getCantidad());
                    }
                    // As in the header, the newline sits inside the SUMAN field width.
                    mService.sendMessage(String.format("%8s%-30s%1s%10s%10s", cant + " ", detalle, " ", precio, suman + "\n"), "GBK");
                }
                mService.write(BluetoothService.ALIGN_LEFT);
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");
                // Labels are left-aligned in 37 columns and values right-aligned in 22, the
                // newline included.
                mService.sendMessage(String.format("%-37s%22s", " SUBIVA  0%:", Utils.redondear(pedido.getSubt0()) + "\n"), "GBK");
                mService.sendMessage(String.format("%-37s%22s", " SUBIVA " + Constantes.IVA.intValue() + "%:", Utils.redondear(pedido.getSubtx()) + "\n"), "GBK");
                mService.sendMessage(String.format("%-37s%22s", " IVA:", Utils.redondear(pedido.getIva()) + "\n"), "GBK");
                mService.sendMessage(String.format("%-37s%22s", " TOTAL:", Utils.redondear(pedido.getTotal()) + "\n"), "GBK");
                mService.sendMessage(" ----------------------------------------------------------\n", "GBK");
                mService.write(BluetoothService.ALIGN_LEFT);
                // Only the blank line depends on the note. The Nota line itself is always printed,
                // even when the note is empty.
                if (pedido.getNota().length() > 0) {
                    mService.sendMessage("\n", "GBK");
                }
                mService.sendMessage(" Nota:" + pedido.getNota() + "\n", "GBK");
                mService.sendMessage("\n", "GBK");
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
                mService.write(BluetoothService.ALIGN_CENTER);
                mService.sendMessage("Celular: 0990000000   ---- Oficina: 2000000" + "\n", "GBK");
                mService.sendMessage("GRACIAS POR SU COMPRA!!!" + "\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("www.empresa.example\n", "GBK");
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
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("Firma Cliente:" + "________________________________" + "\n", "GBK");

                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");
                mService.sendMessage("\n", "GBK");

        }
    }

    /**
     * Writes two copies of the ticket body to the log, whatever the configured copy count. It uses
     * the same column widths as ImprimirFactura2.
     */
    private void SimularImpresion(Pedido pedido) {
        for (int i = 0; i < 2; i++) {
            Log.d("RUC",Contexto.parametro.getRuc());
            Log.d("# Doc:", Utils.getFechaUnida(pedido.getT_ini()) + pedido.getId() + Contexto.usuario.getId() );
            String header = String.format("%8s%-30s%1s%10s%10s", "CANT. ", "PRODUCTO", " ", " PRECIO", " SUMAN\n");
            Log.d("", header);

            for (DetallePedido item:pedido.getDetalle()) {
                String cant= item.getCantidad().toString();
                String detalle= item.getItem().getName();
                String precio, suman;
                if(detalle.length()>=30)
                    detalle= item.getItem().getName().substring(0,30);
                if(item.getIva()==1) {
                    precio = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)));
                    suman = Utils.redondear(item.getPrecio() * (1 + (Constantes.IVA / 100)) * item.getCantidad());
                }
                else{
                    precio = Utils.redondear(item.getPrecio());
                    suman = Utils.redondear(item.getPrecio() * item.getCantidad());
                }
                Log.d("", String.format("%8s%-30s%1s%10s%10s", cant + " ", detalle, " ", precio, suman+"\n"));
            }
            Log.d("","************************************************\n");
            Log.d("",String.format("%-37s%22s", "SUBIVA  0%:", Utils.redondear(pedido.getSubt0())+"\n"));
            Log.d("", String.format("%-37s%22s","SUBIVA " + Constantes.IVA.intValue() + "%:", Utils.redondear(pedido.getSubtx())+"\n"));
            Log.d("", String.format("%-37s%22s", "IVA:", Utils.redondear(pedido.getIva())+"\n"));
            Log.d("", String.format("%-37s%22s", "TOTAL:", Utils.redondear(pedido.getTotal())+"\n"));
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so it closes only through Si,
     * which prints first, or No.
     */
    private void confirmacionYesNoImprimir(String texto, String titulo, boolean temp){

        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);

        confirmBox.setMessage( texto);
        confirmBox.setCancelable(false);
        confirmBox.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                Imprimir();
                dialog.cancel();
            }
        });
        confirmBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();
    }

    /**
     * Keeps the same list that is passed to the superclass, so getView reads the rows the adapter
     * counts.
     */
    private class DetallePedidoAdapter extends ArrayAdapter<DetallePedido> {

        private ArrayList<DetallePedido> detalle;

        public DetallePedidoAdapter(Context context, int textViewResourceId, ArrayList<DetallePedido> detalleproductos) {
            super(context, textViewResourceId, detalleproductos);
            this.detalle = detalleproductos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.lista_addproductos, null);
            }
            // A new holder is built and every view looked up again on each call, so reusing
            // convertView saves only the inflate. The listeners below are replaced on every bind,
            // so a recycled row never acts on its previous line.
            final ViewHolderDetallePedido holder = new ViewHolderDetallePedido();
            holder.txtLed = (ImageView) v.findViewById(R.id.txtLed);
            holder.txtNombreProducto = (TextView) v.findViewById(R.id.txtNombreProducto);
            holder.txtCantidad = (TextView) v.findViewById(R.id.txtCantidad);
            holder.txtPrecio = (TextView) v.findViewById(R.id.txtPrecio);
            holder.txtStock = (TextView) v.findViewById(R.id.txtStock);
            holder.txtSubtotal = (TextView) v.findViewById(R.id.txtSubtotal);
            holder.btnAdd=(ImageButton) v.findViewById(R.id.btnAdd);
            holder.posicion =position;

            // Position is zero-based and indexes the same list that was handed to the superclass.
            final DetallePedido linea = detalle.get(position); // Primera linea es cero
            if (linea != null) {
                // Both branches set all four backgrounds. A recycled row would otherwise keep the
                // colour of the line it showed before.
                if(linea.getCantidad()>0){

                    holder.txtNombreProducto.setBackgroundColor(getResources().getColor(R.color.Verde));
                    holder.txtCantidad.setBackgroundColor(getResources().getColor(R.color.Verde));
                    holder.txtPrecio.setBackgroundColor(getResources().getColor(R.color.Verde));
                    holder.txtStock.setBackgroundColor(getResources().getColor(R.color.Verde));
                }
                else {
                    holder.txtNombreProducto.setBackgroundColor(Color.WHITE);
                    holder.txtCantidad.setBackgroundColor(Color.WHITE);
                    holder.txtPrecio.setBackgroundColor(Color.WHITE);
                    holder.txtStock.setBackgroundColor(Color.WHITE);
                }

                Double ivaitem=(getPrecio(linea.getItem()));
                if (holder.txtNombreProducto != null) {
                    holder.txtNombreProducto.setText(linea.getItem().getName()+
                        " $"+Utils.redondear4(ivaitem));
                }
                if (holder.txtCantidad != null) {
                    holder.txtCantidad.setText(linea.getCantidad().toString());
                }

                if (holder.txtStock != null) {
                    holder.txtStock.setText(getStockBodega(linea.getItem()).toString());
                }
                if (holder.txtPrecio != null) {
                    holder.txtPrecio.setText(Utils.redondear((ivaitem)* linea.getCantidad()));
                }
            }

            holder.txtNombreProducto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gestionarEditar(linea, position);
                }
            });
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View v) {
                    final  Double  cantidad,unidades, stock;
                    // The add button reads and writes detalletemporal, not the adapter's own list,
                    // by the same position. This stays consistent only while the adapter is built
                    // on detalletemporal, as the rebuild below does.
                    cantidad= detalletemporal.get(position).getCantidad();
                    unidades= detalletemporal.get(position).getUnidades();
                    // The quantity comparison below unboxes stock, so a null from getStockBodega
                    // would throw when stock control is on.
                    stock= getStockBodega(linea!= null ? linea.getItem() : null);
                    if (Contexto.usuario.getControlstock() == 1) {

                        // With stock control on, a unit is added only while the quantity is below
                        // stock. For example, stock 5 and quantity 5 raises the alert and leaves
                        // both counts unchanged. Cantidad and unidades always rise together by
                        // one.
                        if (cantidad >= stock) {
                            Utils.alert(PedidosActivity.this,"No existe mas stock, máximo " + stock );
                        } else {
                            detalletemporal.get(position).setCantidad(cantidad+1);
                            detalletemporal.get(position).setUnidades(unidades+1);

                        }
                    } else{
                        detalletemporal.get(position).setCantidad(cantidad+1);
                        detalletemporal.get(position).setUnidades(unidades+1);
                    }
                    // Rebuild the list keeping its scroll position
                    final Parcelable state = lstItems.onSaveInstanceState();
                    final DetallePedidoAdapter adapter = new DetallePedidoAdapter(PedidosActivity.this, R.layout.lista_addproductos, detalletemporal);
                    lstItems.setAdapter(adapter);
                    lstItems.onRestoreInstanceState(state);
                    // Totals are recomputed after every increment, including the one that is
                    // refused for lack of stock.
                    TotalizarTemporal();
                }
            });
            return v;
        }
    }
}
