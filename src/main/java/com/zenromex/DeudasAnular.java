/*
 * Lists the current customer's payment collections that are neither synchronized nor voided, each
 * expandable to show the document items it paid, and lets the user tick some and void them.
 * Checking a row sets the selected flag on its Recaudacion and adds its amount to the running
 * total suman, shown in txtSuman. eliminarRecaudaciones reads that shown total, asks for
 * confirmation, and then continuarAnulacionRecaudacion voids each selected unsynchronized
 * collection through DataAccessObject. recargarDatos resets the total and selection and reloads
 * from the database. It runs in onCreate and again in every onResume, so the first launch loads
 * twice and returning to the screen clears any ticks. Contexto.customer must be set before the
 * activity starts.
 */
package com.zenromex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Catalogo;
import com.zenromex.entities.ItemRecaudacion;
import com.zenromex.entities.Recaudacion;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DeudasAnular extends AppCompatActivity {



    ExpandableListView lstRecaudaciones;
    TextView txtIdentificacion;
    TextView txtHora;
    TextView txtNombres;
    TextView txtTotal;
    TextView txtSuman;
    ImageButton btnEliminar;
    ArrayList<ItemRecaudacion> listaItemRecaudaciones;
    ArrayList<Recaudacion> listaRecaudaciones;
    /**
     * Running sum of the amounts of checked rows. recargarDatos resets it to zero, and its
     * two-decimal text in txtSuman is what eliminarRecaudaciones reads.
     */
    BigDecimal suman=BigDecimal.ZERO;


    /**
     * Only action_settings is matched, and it returns true without doing anything; other items go
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {



            case R.id.action_settings:

                return  true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        listaItemRecaudaciones = new ArrayList<ItemRecaudacion>();
        listaRecaudaciones = new ArrayList<Recaudacion>();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deudas_anular);
        setTitle(getString(R.string.AnularDeudas) + " ");


        obtenerCampos();
        // The header shows the identification and name of Contexto.customer; the list query below
        // also filters on its id.
        txtIdentificacion.setText(Contexto.customer.getRuc());
        txtNombres.setText(Contexto.customer.getName());
        // Cargar las deudas
        recargarDatos();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reloading here discards any ticks and resets suman each time the activity comes back to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        recargarDatos();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    /**
     * Returns true without inflating a menu resource.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    private void obtenerCampos(){
        txtIdentificacion=(TextView)findViewById(R.id.txtIdentif);
        txtHora = (TextView)findViewById(R.id.txtHoraAr);
        txtNombres = (TextView)findViewById(R.id.txtNombresAr);
        txtTotal=(TextView)findViewById(R.id.txtTotalR);
        txtSuman=(TextView)findViewById(R.id.txtSumanR);
        lstRecaudaciones = (ExpandableListView) findViewById(R.id.listRecaudaciones);
        btnEliminar = (ImageButton)findViewById(R.id.btnEliminar);
    }


    /**
     * The filter is appended to the DAO query and keeps rows with sincronizado = 0, void = 0 and
     * the current customer's id. Each collection then gets its items loaded. The total is the
     * rounded sum of all listed amounts, not only the checked ones. For example, 10.005 + 5 gives
     * 15.005, shown as 15.01 with HALF_UP. An empty result shows an alert, but the empty adapter
     * is still set, so the list clears. Exceptions are swallowed and leave the previous display.
     */
    private void cargarRecaudaciones() {
        try {
            BigDecimal total = BigDecimal.ZERO;

            String strFiltro = " where sincronizado =0 and r.void = 0  and r.idcliente = " + Contexto.customer.getId();
            listaRecaudaciones = DataAccessObject.getRecaudaciones(strFiltro);
            if( listaRecaudaciones.size() == 0){
                Utils.alert(this,"No hay cobros pendientes de anulacion");
            }else {
                for (Recaudacion recaudacion : listaRecaudaciones) {
                    total = total.add(recaudacion.getMonto());
                    recaudacion.setItemsRecList(DataAccessObject.obtenerItemsRecaudaciones(recaudacion.getId()));
                }
            }

            // create an adapter from the list
            lstRecaudaciones.setAdapter(new RecaudacionAdapter(listaRecaudaciones));

            ViewTreeObserver vto = lstRecaudaciones.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }
            });
            txtTotal.setText(total.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
        }  catch (Exception e) {
        }

    }



    /**
     * Uses the text of txtSuman rather than the BigDecimal field. This text is always a
     * two-decimal string set by this class, for example "12.50", so it parses as a double. Only a
     * positive sum leads to the confirmation dialog.
     */
    public void eliminarRecaudaciones(View view) {


        txtHora.setText(Utils.getStrTimeActual());

       double sum = Double.valueOf(txtSuman.getText().toString());


        if(sum>0){
            String mensaje = "Se va a eliminar la recaudación, Desea continuar?";
            String titulo = "Recaudación";
            confirmacionYesNo( mensaje ,titulo);
        }else{
            Utils.alert(this, "Seleccione el cobro a anular");
        }
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap, so only "Si" (void, then close) or
     * "No" (just close) ends it.
     */
    private void confirmacionYesNo(String mensaje, String titulo){
        AlertDialog.Builder confirmBox = new AlertDialog.Builder(this);
        confirmBox.setMessage(mensaje);
        confirmBox.setCancelable(false);
        confirmBox.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                continuarAnulacionRecaudacion();
                dialog.cancel();

            }
        });
        confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });
        confirmBox.setTitle(titulo);
        confirmBox.setIcon(R.mipmap.ic_launcher);
        confirmBox.show();

    }


    /**
     * Only rows that are both selected and still unsynchronized are voided, one DAO call each. The
     * reload then rebuilds the list without the voided rows and resets the total.
     */
    private void continuarAnulacionRecaudacion(){

        for(Recaudacion recaudacion: listaRecaudaciones){
            if(recaudacion.isSelected() && recaudacion.getSincronizado() == 0){
                Log.i(getClass().getSimpleName(),"Envia a anular: " + recaudacion.getId() + " " + recaudacion.getNombreBanco());
                DataAccessObject.AnularRecaudacion(recaudacion);
            }
        }
        recargarDatos();
    }

    private void recargarDatos(){
        suman=BigDecimal.ZERO;
        // The zero total needs no rounding mode for setScale(2) and is shown as "0.00".
        txtSuman.setText(suman.setScale(2).toString());
        txtHora.setText(Utils.getStrTimeActual());
        cargarRecaudaciones();

    }


    /**
     * Holders cache the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewGroupHolder {
        protected CheckBox checkbox;
        protected TextView lblDescripcion;
        protected TextView lblBancoNota;
        protected TextView lblFechaHora;

    }

    static class ViewChildHolder {
        protected TextView lblItemRec;
        protected TextView lblItemRec2;
    }


    /**
     * Group positions map to collections and child positions to that collection's items. Ids are
     * simply positions, and the list is the one passed in, not a copy.
     */
    public class RecaudacionAdapter extends BaseExpandableListAdapter {
        private final ArrayList<Recaudacion> recsList;
        // Set while a row is bound, when the box only shows the state its collection already has.
        private boolean enlazando;


        public RecaudacionAdapter(ArrayList<Recaudacion> recaudacionList) {
            this.recsList = recaudacionList;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            ArrayList<ItemRecaudacion> chList = recsList.get(groupPosition)
                    .getItemsRecList();
            return chList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {


            ViewChildHolder vcHolder;
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.rowdeuda_item_recaudacion, null);

                vcHolder = new ViewChildHolder();
                vcHolder.lblItemRec = (TextView) view.findViewById(R.id.lblItemRecaudacion);
                vcHolder.lblItemRec2 = (TextView) view.findViewById(R.id.lblItemRecaudacion2);

                view.setTag(vcHolder);

            }



            ArrayList<ItemRecaudacion> recList = recsList.get(groupPosition)
                    .getItemsRecList();
            ItemRecaudacion detailRec = recList.get(childPosition);
            vcHolder = (ViewChildHolder) view.getTag();

            Recaudacion rec = recsList.get(groupPosition);

            vcHolder.lblItemRec.setText(detailRec.getNumero()  + " - Abono:$"
                    + detailRec.getMontoabonado() );

            // Each child bind stores the payment form name on the collection, looked up by its
            // payment type id in the catalog.
            rec.setNombreFormaPago(FormaPago(recsList.get(groupPosition).getIdTipoPago()));

            String strBancoNombre = "";
            String strNroCuenta = "";
            // Bank and account are shown only for CHEQUE, DEPOSITO and TRANSFERENCIA; then the
            // line reads "BANCO: … - NRO CTA: … - REF: …", and otherwise it is just "REF: …".
            if(rec.getNombreFormaPago().compareTo("CHEQUE") == 0 || rec.getNombreFormaPago().compareTo("DEPOSITO") == 0 || rec.getNombreFormaPago().compareTo("TRANSFERENCIA") == 0){
                strBancoNombre = "BANCO: " + rec.getNombreBanco() + " - "  ;
                strNroCuenta = "NRO CTA: " + rec.getNumeroCuenta() + " - "  ;
            }



            vcHolder.lblItemRec2.setText( strBancoNombre +
                            strNroCuenta +
                            "REF: " + rec.getReferencia()


            );


            return view;



        }




        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<ItemRecaudacion> chList = recsList.get(groupPosition)
                    .getItemsRecList();
            return chList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return recsList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return recsList.size();
        }

        @Override
        public long getGroupId(int groupPostion) {
            return groupPostion;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
                ViewGroupHolder vgHolder;
                View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.rowdeuda_anular_checkbox, null);

                vgHolder = new ViewGroupHolder();
                vgHolder.checkbox = (CheckBox) view.findViewById(R.id.checkAnular);
                vgHolder.lblDescripcion = (TextView) view.findViewById(R.id.lblDescripcion);
                vgHolder.lblBancoNota = (TextView) view.findViewById(R.id.lblBancoNota);
                vgHolder.lblFechaHora = (TextView) view.findViewById(R.id.lblFechaHora);

                // The listener is attached once per inflated row and finds its collection through
                // the checkbox tag, which is re-set on every bind, so a recycled row acts on its
                // current collection. For an unsynchronized row, checking adds its amount to suman
                // and unchecking subtracts it; for example, ticking a 12.50 row moves the total
                // from 0.00 to 12.50. For a synchronized row an alert is shown, the box is forced
                // back off and suman is not changed.
                vgHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (enlazando) return;
                        final Recaudacion recaudacion = (Recaudacion) buttonView.getTag();

                        if(recaudacion.sincronizado == 0) {
                            recaudacion.setSelected(buttonView.isChecked());


                        }else{
                            Utils.alert(DeudasAnular.this, "Esta recaudacion se encuentra sincronizada al servidor");
                            buttonView.setChecked(false);
                        }

                        if (buttonView.isChecked()){
                            suman= suman.add(recaudacion.getMonto());
                        }
                        else {
                            //Solo se podra quitar del listado si es que no esta sincronizado
                            if(recaudacion.sincronizado == 0) {
                                suman = suman.subtract(recaudacion.getMonto());
                            }

                        }
                        txtSuman.setText( suman.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        txtHora.setText(Utils.getStrTimeActual());





                    }
                });


                view.setTag(vgHolder);
                vgHolder.checkbox.setTag(recsList.get(groupPosition));

            } else {
                vgHolder = (ViewGroupHolder) view.getTag(); // ViewHolder ya
                // creado
                vgHolder.checkbox.setTag(recsList.get(groupPosition));
            }


            String TipoCobro = " ";
            String formaPago = FormaPago(recsList.get(groupPosition).getIdTipoPago());
            if(formaPago.equalsIgnoreCase("CH"))
                TipoCobro =  recsList.get(groupPosition).getNombreBanco();

            enlazando = true;
            vgHolder.checkbox
                    .setChecked(recsList.get(groupPosition).isSelected());
            enlazando = false;
            vgHolder.lblDescripcion
                    .setText(FormaPago(recsList.get(groupPosition).getIdTipoPago()) );
            // The group row shows the payment form name, the collection date and the amount
            // rounded HALF_UP to two decimals.
            vgHolder.lblFechaHora.setText(
                    Utils.dateToString(recsList.get(groupPosition).getFecha()));
            vgHolder.lblBancoNota.setText(recsList.get(groupPosition).getMonto().setScale( 2,  BigDecimal.ROUND_HALF_UP).toString());



            return view;
        }

        /**
         * Positions are reported as stable ids even though they are only indexes into the current
         * list.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Loads the full FORMASPAGO catalog from the database on every call, which happens more
         * than once per row bind, and returns the name whose id matches. It returns an empty
         * string when no entry matches.
         */
        private String FormaPago(int idformapago) {

            String strResultado = "";
            List<Catalogo> formaspagolist ;
            formaspagolist = DataAccessObject.getCatalogo("FORMASPAGO","");

            for (Catalogo formapago: formaspagolist) {
                if ( idformapago == formapago.getId()) {
                    strResultado = formapago.getName();
                    break;
                }
            }
            return strResultado;
        }

    }
}
