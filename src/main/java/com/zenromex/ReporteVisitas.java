/*
 * Lists visit notes whose date text contains the date in the field, together with a count of the
 * results. onCreate binds the views, fills the field with the current date from Utils and wires
 * the date button. That button seeds the picker from the field, and the picker writes a
 * zero-padded date back. getVisitas queries DataAccessObject with a LIKE clause built from the
 * field, binds the results through VisitasAdapter and then updates the total.
 */
package com.zenromex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.NotaVisita;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class ReporteVisitas extends AppCompatActivity {

    EditText txtFecha;
    TextView txtTotal;
    ImageButton btnBuscar, btnFecha;
    ListView listVisitas;
    ArrayList<NotaVisita> listaVisitas;

    static final int DILOG_id=0;
    /**
     * Date parts for the picker. The month is zero-based when set from the field and one-based
     * after onDateSet, because the field is reparsed on every button press.
     */
    int year_x, month_x, day_x;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_visitas);

        ObtenerCampos();
        showDialogOnButtonClick();
    }

    public void ObtenerCampos(){
        txtFecha = (EditText) findViewById(R.id.txtFecha);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        btnBuscar = (ImageButton) findViewById(R.id.btnBuscar);
        btnFecha = (ImageButton) findViewById(R.id.btnFecha);
        // Pre-filled so that a search run without touching the picker uses the current date.
        txtFecha.setText(Utils.getStrDateActual());
        listVisitas = (ListView) findViewById(R.id.listVisitas);
    }

    public void showDialogOnButtonClick(){
        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses year-month-day and lowers the month by 1 for the zero-based picker. On
                // any parse failure, the picker starts on today's date.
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
     * Builds the picker from the values set by the button handler; other ids get null.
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
            month_x=monthOfYear+1;
            day_x=dayOfMonth;
            // Pads month and day to two digits, so month 7 and day 5 become 07 and 05. This padded
            // text is what getVisitas later matches as a substring.
            txtFecha.setText(String.format("%d-%02d-%02d", year_x, month_x, day_x));
        }
    };

    /**
     * Reads listaVisitas, so it must run only after getVisitas has assigned the list.
     */
    public void Totalizar(){
        txtTotal.setText("Total Visitas:  " + listaVisitas.size());
    }


    /**
     * The clicked View is ignored; this only delegates to the no-argument version.
     */
    public void getVisitas(View v){
        getVisitas();
    }

    /**
     * Wraps the field text in % on both sides, so any fecha containing it matches. The text is not
     * checked as a date, so a partial entry such as a year alone matches every visit whose fecha
     * contains it.
     */
    public void getVisitas(){
        listaVisitas = new ArrayList<NotaVisita>();
        // comillas simples duplicadas para que el texto no altere la consulta
        listaVisitas = DataAccessObject.getNotaVisitas(" where fecha like '%" + txtFecha.getText().toString().replace("'", "''") + "%'" );
        // Rows come from lista_visitas, inflated in getView, not from the layout id passed here.
        VisitasAdapter listAdapter = new VisitasAdapter(ReporteVisitas.this, R.layout.reporte_pedidos, listaVisitas);
        listVisitas.setAdapter(listAdapter);
        // Called last so the count reflects the list just loaded.
        Totalizar();
    }

    /**
     * Binds NotaVisita entries to lista_visitas rows, showing date, time, customer name and visit
     * type.
     */
    public class VisitasAdapter extends ArrayAdapter<NotaVisita> {

        private final Activity context;
        private final ArrayList<NotaVisita> notaVisitas;

        public VisitasAdapter(Activity context, int idLayuout, ArrayList<NotaVisita> notaVisitas) {
            super(context, idLayuout, notaVisitas);
            this.context = context;
            this.notaVisitas = notaVisitas;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;

            if (rowView==null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.lista_visitas, null);
            }

            ViewHolder holder = new ViewHolder();

            holder.txtFecha = (TextView) rowView.findViewById(R.id.txtFecha);
            holder.txtHora = (TextView) rowView.findViewById(R.id.txtHora);
            holder.txtNombre = (TextView) rowView.findViewById(R.id.txtNombre);
            holder.txtTipoVisita = (TextView) rowView.findViewById(R.id.txtTipoVisita);

            holder.posicion = position;

            NotaVisita linea = notaVisitas.get(position);

            if(linea!=null){
                if(holder.txtFecha!=null)
                    holder.txtFecha.setText(Utils.dateToStringM(linea.getFecha()));
                if(holder.txtHora!=null)
                    holder.txtHora.setText(Utils.getHora(linea.getFecha()));
                if(holder.txtNombre!=null)
                    holder.txtNombre.setText(linea.getCustomer().getName());
                // If reading the visit type throws, for example because getTipoVisita returns
                // null, the row shows the fixed label Ped/cobro instead.
                try{
                    if(holder.txtTipoVisita!=null)
                        holder.txtTipoVisita.setText(linea.getTipoVisita().getName());
                }catch (Exception ex){
                    holder.txtTipoVisita.setText("Ped/cobro");
                }
            }

            return rowView;
        }



    }


    /**
     * Row view references and position, filled anew on every getView call.
     */
    static class ViewHolder {
        protected TextView txtFecha, txtHora, txtNombre, txtTipoVisita;
        protected LinearLayout miLayout;
        protected int posicion;
    }





}
