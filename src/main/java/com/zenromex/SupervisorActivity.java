/*
 * Fills four text views once, in onCreate, with the current user's figures for today: pending
 * orders and collections, the day's sales by payment method with their sum, and the number of
 * today's visit notes. Mostrar reads Contexto.usuario and the local database through
 * DataAccessObject, so it needs a logged-in user. The figures do not refresh until the screen is
 * created again.
 */
package com.zenromex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.CierreCaja;
import com.zenromex.entities.NotaVisita;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;

/**
 * Supervisión: el resumen del día del vendedor con los datos que ya tiene el equipo: pendientes de
 * envío, ventas del día por forma de pago y visitas del día.
 */
public class SupervisorActivity extends AppCompatActivity {

    TextView txtVendedor, txtPendientes, txtVentas, txtVisitas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor);
        setTitle("Supervisión");
        ObtenerCampos();
        Mostrar();
    }

    public void ObtenerCampos() {
        txtVendedor = (TextView) findViewById(R.id.txtVendedor);
        txtPendientes = (TextView) findViewById(R.id.txtPendientes);
        txtVentas = (TextView) findViewById(R.id.txtVentas);
        txtVisitas = (TextView) findViewById(R.id.txtVisitas);
    }

    public void Mostrar() {
        // One date string serves the header, the sales query and the visit filter, so all three
        // refer to the same day.
        String hoy = Utils.getStrDateActual();
        txtVendedor.setText("Vendedor: " + Contexto.usuario.getName() + "  Fecha: " + hoy);
        txtPendientes.setText("Pendientes de envío: Pedidos: " + DataAccessObject.getPedidosPendientes()
                + "  Cobros: " + DataAccessObject.getCobrosPendientes());

        String ventas = "Ventas del día por forma de pago:";
        double total = 0;
        // The total is summed from the same rows that are listed; with no rows the text is only
        // the heading and a total of 0.
        for (CierreCaja cierre : DataAccessObject.getCierreCajaResumen(hoy)) {
            ventas += "\n" + cierre.getNombreFormaPago() + ": " + Utils.doubleToString(cierre.getMonto());
            total += cierre.getMonto();
        }
        txtVentas.setText(ventas + "\nTotal: " + Utils.doubleToString(total));

        int visitas = 0;
        // Called with an empty string; each note is then filtered here, counting it only if its
        // formatted date starts with hoy, which needs dateToString to begin in the same format
        // getStrDateActual returns. Notes without a date are skipped.
        ArrayList<NotaVisita> notaVisitas = DataAccessObject.getNotaVisitas("");
        for (NotaVisita notaVisita : notaVisitas) {
            if (notaVisita.getFecha() != null && Utils.dateToString(notaVisita.getFecha()).startsWith(hoy))
                visitas++;
        }
        txtVisitas.setText("Visitas del día: " + visitas);
    }
}
