/*
 * Lists the invoices paid within one collection, chosen through the static idRecaudacion that the
 * caller sets before starting the screen. onCreate finds the list view and then loads the invoices
 * from DataAccessObject. Each row shows the invoice number, the issue date and the due date, using
 * a recycled row view when there is one.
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
import com.zenromex.entities.FacturasPagadas;

import java.util.ArrayList;

public class ReporteFacturasPagadas extends AppCompatActivity {

    ArrayList<FacturasPagadas> facturasPagadas;
    ListView listaFacturas;
    /**
     * Static, so it must be set before the activity starts; while unset it is 0.
     */
    public static int idRecaudacion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_facturas_pagadas);
        ObtenerCampos();
        getFacturasPagadas();
    }

    public void ObtenerCampos(){
        listaFacturas = (ListView)findViewById(R.id.listaFacturas);
    }

    public void getFacturasPagadas(){
        // Reloads from the database on every call and replaces the list's adapter.
        facturasPagadas = DataAccessObject.getFacturasPagadas(idRecaudacion);
        // The layout passed to super differs from the one inflated in getView, which is the one
        // actually shown.
        FacturasPagadasAdapter adapter = new FacturasPagadasAdapter(this, R.layout.reporte_pedidos, facturasPagadas);
        listaFacturas.setAdapter(adapter);
    }
    public class  FacturasPagadasAdapter extends ArrayAdapter<FacturasPagadas> {

        private final Activity context;
        private final ArrayList<FacturasPagadas> facturasPagadas ;

        public FacturasPagadasAdapter (Activity context, int intIdentificadorLayoutRecurso, ArrayList<FacturasPagadas>  lst) {

            super(context, intIdentificadorLayoutRecurso,lst);

            this.context = context;
            this.facturasPagadas =lst ;

        }

        @Override

        public View getView(int position, View view, ViewGroup parent) {

            View rowView=view;

            // A recycled row is reused; only a missing one is inflated, with no parent.
            if (rowView==null) {

                LayoutInflater inflater = context.getLayoutInflater();

                rowView=inflater.inflate(R.layout.listafacturaspagada, null);

            }

            // A fresh holder is made per call and not kept on the row, so the lookups repeat for
            // every row.
            ViewHolder viewHolder = new ViewHolder();


            viewHolder.txtNumeroFactura = (TextView) rowView.findViewById(R.id.txtNumeroFactura);
            viewHolder.txtFechaE = (TextView) rowView.findViewById(R.id.txtFechaE);
            viewHolder.txtFechaV = (TextView) rowView.findViewById(R.id.txtFechaV);
            viewHolder.txtCuota = (TextView) rowView.findViewById(R.id.txtNCuota);
            viewHolder.posicion =position;



            FacturasPagadas linea=facturasPagadas.get(position);



            // A null entry leaves the row as it was inflated or last recycled.
            if (linea != null) {


                if (viewHolder.txtNumeroFactura != null) {

                    viewHolder.txtNumeroFactura.setText(linea.getNumeroFactura());

                }

                if (viewHolder.txtFechaE != null) {

                    viewHolder.txtFechaE.setText(linea.getFechaEmision());

                }
                if (viewHolder.txtFechaV != null) {

                    viewHolder.txtFechaV.setText(linea.getFechaVencimiento());

                }
            }

            return rowView;

        }


    }
    /**
     * Holds the views of one invoice row, together with its position.
     */
    static class ViewHolder {

        protected TextView txtNumeroFactura;
        protected TextView txtFechaE;
        protected TextView txtFechaV;
        protected TextView txtCuota;
        protected int posicion;

    }
}
