/*
 * Shows a list of promotions alongside a date field and a date picker, and lets each row open a
 * detail screen. onCreate binds the views and wires the date button. That button seeds
 * year_x/month_x/day_x from the field and shows a DatePickerDialog built in onCreateDialog, whose
 * listener writes the chosen date back into the field. getPromociones loads promotions from
 * DataAccessObject into PromocionesAdapter, and each row's button stores its promotion id in
 * Contexto before starting ReporteDetallePromociones.
 */
package com.zenromex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Promocion;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class ReportePromociones extends AppCompatActivity {
    EditText txtFecha;
    TextView txtTotal;
    ImageButton btnBuscar, btnFecha;
    ListView listPromociones;
    ArrayList<Promocion> listaPromociones;
    public boolean continuarEliminar=false;

    /**
     * Id shared by showDialog and onCreateDialog to pick out the date picker.
     */
    static final int DILOG_id=0;
    /**
     * Date parts handed to the picker. month_x is zero-based when the button handler sets it but
     * one-based after onDateSet; this works because the field text is reparsed before each use.
     */
    int year_x, month_x, day_x;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_promociones);

        ObtenerCampos();
        showDialogOnButtonClick();
    }

    public void ObtenerCampos(){
        txtFecha = (EditText) findViewById(R.id.txtFecha);
        btnBuscar = (ImageButton) findViewById(R.id.btnBuscar);
        btnFecha = (ImageButton) findViewById(R.id.btnFecha);
        // The field starts cleared, so no date is shown until one is picked.
        txtFecha.setText("");
        listPromociones = (ListView) findViewById(R.id.listPromociones);
    }

    public void showDialogOnButtonClick(){
        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the field as year-month-day and subtracts 1 from the month, because the
                // picker counts months from 0, so a text month of 7 becomes 6. Any text that is
                // not three dash-separated integers throws, and the picker opens on the current
                // date instead.
                String date=txtFecha.getText().toString();
                try {
                    year_x= Integer.parseInt(date.split("-")[0]);
                    month_x= Integer.parseInt(date.split("-")[1])-1;
                    day_x= Integer.parseInt(date.split("-")[2]);
                } catch (Exception e){
                    Calendar cal =Calendar.getInstance();
                    year_x= cal.get(Calendar.YEAR);
                    month_x= cal.get(Calendar.MONTH);
                    day_x= cal.get(Calendar.DAY_OF_MONTH);
                }
                showDialog(DILOG_id);
            }
        });
    }

    /**
     * Builds the picker from the current year_x/month_x/day_x; any other id yields null.
     */
    protected Dialog onCreateDialog(int id){
        if(id== DILOG_id)
            return new DatePickerDialog(this,dPickerListener,year_x, month_x, day_x);
        return null;
    }

    private DatePickerDialog.OnDateSetListener dPickerListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            year_x=year;
            // Converts the picker's zero-based month back to 1 to 12 for display. The text is
            // written unpadded, so month 7 and day 5 end in -7-5, which the button handler can
            // still parse.
            month_x=monthOfYear+1;
            day_x=dayOfMonth;
            txtFecha.setText(year_x+"-"+month_x+"-"+day_x);
        }
    };

    /**
     * The clicked View is ignored; this only delegates to the no-argument version.
     */
    public void getPromociones(View v){
        getPromociones();
    }

    /**
     * Replaces the list on every call with the result of DataAccessObject.getPromociones called
     * with an empty string argument, so the date field plays no part in what is shown.
     */
    public void getPromociones(){
        listaPromociones = new ArrayList<Promocion>();
        listaPromociones = DataAccessObject.getPromociones("");
        // The layout id passed here is not what rows use, since getView inflates lista_promocion
        // itself.
        PromocionesAdapter listAdapter = new PromocionesAdapter(ReportePromociones.this, R.layout.reporte_pedidos, listaPromociones);
        listPromociones.setAdapter(listAdapter);
    }

    /**
     * Binds Promocion entries to lista_promocion rows and makes each row's button open the detail
     * report.
     */
    public class PromocionesAdapter extends ArrayAdapter<Promocion> {

        private final Activity context;
        private final ArrayList<Promocion> promocions;

        public PromocionesAdapter(Activity context, int idLayuout, ArrayList<Promocion> promocions) {
            super(context, idLayuout, promocions);
            this.context = context;
            this.promocions = promocions;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;

            // Reuses the recycled row when the list supplies one and inflates only when none is
            // given.
            if (rowView==null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.lista_promocion, null);
            }

            // A fresh holder is filled on each call. The click listener below captures it, so each
            // button keeps the id of the row it was last bound to.
            ViewHolder holder = new ViewHolder();

            holder.txtCaducidad = (TextView) rowView.findViewById(R.id.txtCaducidad);
            holder.txtNombre = (TextView) rowView.findViewById(R.id.txtNombre);
            holder.txtTipoCliente = (TextView) rowView.findViewById(R.id.txtTipoCliente);
            holder.btnVer = (ImageButton) rowView.findViewById(R.id.btnVer);

            holder.posicion = position;

            Promocion linea = promocions.get(position);
            holder.idPromocion = linea.getId();

            if(linea!=null){
                // Each view is null-checked, so a row layout lacking one of these ids still fills
                // the others.
                if(holder.txtCaducidad!=null)
                    holder.txtCaducidad.setText(Utils.dateToStringM(linea.getFfin()));
                if(holder.txtTipoCliente!=null)
                    holder.txtTipoCliente.setText(linea.getTipoClienteName());
                if(holder.txtNombre!=null)
                    holder.txtNombre.setText(linea.getName());
            }

            holder.btnVer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id travels through the static Contexto field rather than an Intent
                    // extra. It must be set before startActivity, and the next click overwrites
                    // it.
                    Contexto.idPromocion = holder.idPromocion;
                    Intent intent = new Intent (ReportePromociones.this, ReporteDetallePromociones.class);
                    startActivity(intent);
                }
            });
            return rowView;
        }



    }

    /**
     * Per-row view references plus the row's position and promotion id.
     */
    static class ViewHolder {
        protected TextView txtCaducidad, txtNombre, txtTipoCliente;
        protected ImageButton btnVer;
        protected int posicion;
        protected int idPromocion;
    }

}
