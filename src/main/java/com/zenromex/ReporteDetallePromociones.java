/*
 * Shows the actions and the items of the promotion whose id is in Contexto.idPromocion, in two
 * lists. onCreate looks up both list views and then calls getPromociones. getPromociones loads
 * both lists from DataAccessObject with a filter built from that id and binds each list to its own
 * adapter. The View overload lets the layout call the same reload. Each adapter fills one row
 * layout from its list, reusing a recycled row view when the list offers one.
 */
package com.zenromex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.PromocionAccion;
import com.zenromex.entities.PromocionDetalle;
import com.zenromex.utils.Contexto;

import java.util.ArrayList;

public class ReporteDetallePromociones extends AppCompatActivity {

    ArrayList<PromocionAccion> promocionAccions;
    ArrayList<PromocionDetalle> promocionDetalles;
    ListView listPromocionDetalle;
    ListView listPromocionAccion;
    static final int DILOG_id=0;
    int day_x,month_x,year_x;
    public boolean continuarEliminar=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_detalle_promociones);
        ObtenerCampos();
        getPromociones();
    }

    public void ObtenerCampos(){
        listPromocionAccion = (ListView)findViewById(R.id.listPromocionAccion);
        listPromocionDetalle = (ListView)findViewById(R.id.listPromocionDetalle);
    }

    public void getPromociones(View v){
        getPromociones();
    }

    public void getPromociones(){
        promocionAccions=new ArrayList<PromocionAccion>();
        // The filter is plain text built from the id, so for id 7 the DAO receives "  where
        // pa.id_ghost_08=7".
        promocionAccions = DataAccessObject.getPromocionesAcciones(" " +
                " where pa.id_ghost_08="+Contexto.idPromocion);
        promocionDetalles=new ArrayList<PromocionDetalle>();
        promocionDetalles = DataAccessObject.getPromocionesItems(" " +
                " where pi.id_ghost_08="+Contexto.idPromocion);
        // The layout id passed here goes to ArrayAdapter, but getView inflates its own row layout.
        PromocionAccionAdapter adapter = new PromocionAccionAdapter(this, R.layout.lista_promocion_accion, promocionAccions);
        listPromocionAccion.setAdapter(adapter);
        PromocionDetalleAdapter adapter1 = new PromocionDetalleAdapter(this, R.layout.lista_promocion_items, promocionDetalles);
        listPromocionDetalle.setAdapter(adapter1);

    }

    //Adapter propio para la lista de items de la promoción

    public class  PromocionDetalleAdapter extends ArrayAdapter<PromocionDetalle> {

        private final Activity context;
        private final ArrayList<PromocionDetalle> promocionDetalles ;
        /**
         * The activity is kept for its inflater, and the list is read by position in getView. It
         * is the same list that is given to super.
         */
        public PromocionDetalleAdapter (Activity context, int intIdentificadorLayoutRecurso, ArrayList<PromocionDetalle>  tcmDetalles) {

            super(context, intIdentificadorLayoutRecurso,tcmDetalles);

            this.context = context;
            this.promocionDetalles =tcmDetalles ;

        }

        @Override

        public View getView(int position, View view, ViewGroup parent) {

            View rowView=view;

            // A recycled row is reused; only a missing one is inflated, with no parent.
            if (rowView==null) {

                LayoutInflater inflater = context.getLayoutInflater();

                rowView=inflater.inflate(R.layout.lista_promocion_items, null);

            }

            // A new holder is made for every call and never stored on the row, so the views are
            // looked up each time.
            ViewHolderDetalle viewHolder = new ViewHolderDetalle();


            viewHolder.txtIdItem = (TextView) rowView.findViewById(R.id.txtIdItem);
            viewHolder.txtNombre = (TextView) rowView.findViewById(R.id.txtNombre);
            viewHolder.txtPartNumber = (TextView) rowView.findViewById(R.id.txtPartNumber);



            PromocionDetalle linea=promocionDetalles.get(position);



            // A null entry leaves the row as it was inflated or as it was last recycled.
            if (linea != null) {


                // Each null check lets the row layout leave that field out.
                if (viewHolder.txtPartNumber != null) {

                    viewHolder.txtPartNumber.setText(linea.getPartNumber());

                }

                if (viewHolder.txtIdItem != null) {

                    // The numeric id has to become text first, since setText with an int would be
                    // read as a resource id.
                    viewHolder.txtIdItem.setText(String.valueOf(linea.getIditem()));

                }
                if (viewHolder.txtNombre != null) {

                    viewHolder.txtNombre.setText(linea.getNombreItem());

                }
            }

            return rowView;

        }


    }
    /**
     * Holds the three item views of a detail row.
     */
    static class ViewHolderDetalle {

        protected TextView txtIdItem;
        protected TextView txtPartNumber;
        protected TextView txtNombre;


    }
    /**
     * Same pattern as PromocionDetalleAdapter, for action rows.
     */
    public class  PromocionAccionAdapter extends ArrayAdapter<PromocionAccion> {

        private final Activity context;
        private final ArrayList<PromocionAccion> promocionAccions ;
        public PromocionAccionAdapter (Activity context, int intIdentificadorLayoutRecurso, ArrayList<PromocionAccion>  tcmDetalles) {

            super(context, intIdentificadorLayoutRecurso,tcmDetalles);

            this.context = context;
            this.promocionAccions =tcmDetalles ;

        }

        @Override

        public View getView(int position, View view, ViewGroup parent) {

            View rowView=view;

            if (rowView==null) {

                LayoutInflater inflater = context.getLayoutInflater();

                rowView=inflater.inflate(R.layout.lista_promocion_accion, null);

            }

            ViewHolderAccion viewHolder = new ViewHolderAccion();


            viewHolder.txtBase = (TextView) rowView.findViewById(R.id.txtBase);
            viewHolder.txtNombre = (TextView) rowView.findViewById(R.id.txtNombre);
            viewHolder.txtCantidad = (TextView) rowView.findViewById(R.id.txtCantidad);
            viewHolder.txtDescuento = (TextView) rowView.findViewById(R.id.txtDescuento);
            viewHolder.txtPrecio = (TextView) rowView.findViewById(R.id.txtPrecio);



           PromocionAccion linea=promocionAccions.get(position);



            if (linea != null) {


                if (viewHolder.txtBase != null) {

                    // Base and promotional quantities are converted with String.valueOf for the
                    // same resource-id reason.
                    viewHolder.txtBase.setText(String.valueOf(linea.getCantbase()));

                }

                if (viewHolder.txtNombre != null) {

                    viewHolder.txtNombre.setText(linea.getNombreItem());

                }
                if (viewHolder.txtCantidad != null) {

                    viewHolder.txtCantidad.setText(String.valueOf(linea.getCantprom()));

                }
                if (viewHolder.txtDescuento != null) {

                    // Discount and price are turned into text with toString, so each must be
                    // non-null on every action.
                    viewHolder.txtDescuento.setText(linea.getDescuento().toString());

                }
                if (viewHolder.txtPrecio != null) {

                    viewHolder.txtPrecio.setText(linea.getPrecio().toString());

                }
            }

            return rowView;

        }


    }
    /**
     * Holds the five views of an action row.
     */
    static class ViewHolderAccion {

        protected TextView txtBase;
        protected TextView txtNombre;
        protected TextView txtCantidad;
        protected TextView txtPrecio;
        protected TextView txtDescuento;


    }
}
