/*
 * Runs the daily cash closing as user 5 after logging in and downloading. Orders go straight into
 * the local database, and the pre-closing and closing screens are then driven through their
 * buttons and dialogs. pedido writes one order with its header, detail line and payment rows, and
 * returns the id that the expected document numbers are built from. abrirCierre, filas and
 * cerrarDia walk the screens and read back the rows they list. The tests check that pending orders
 * must be synced before closing, that a searched day lists its payments by form, that a day closes
 * only once and then blocks new orders, that a later day is refused, and what the closing prints.
 */
package com.zenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashClosingTest {
    /**
     * The logged-in main screen; every test opens its drawer items from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The order matters: the login needs the started run, and the download needs the main
        // screen the login returns. pedido reads Contexto.usuario, so it can only run after this
        // login.
        AppRun.iniciar();
        main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
    }

    @After
    public void tearDown() {
        AppRun.detener();
    }

    /**
     * An order saved the way PedidosActivity.Grabar writes it: header, one line, its payments
     * (form id, name, amount, ...); enviado marks it as already sent to the server.
     */
    private int pedido(boolean enviado, int idCliente, String fecha, Object... pagos) {
        // pagos is read in triples of (Integer form id, String form name, Double amount), so
        // amounts must be written as 10.0 and not 10, or the casts below throw. A length that is
        // not a multiple of three makes the second loop read past the end.
        int id = DataAccessObject.ObtenerSecuencia("pedido");
        double total = 0;
        // The header total is the sum of every third element starting at index 2. For example,
        // 1,"EFECTIVO",10.0,2,"CHEQUE",5.5 gives 15.5.
        for (int i = 2; i < pagos.length; i += 3) total += (Double) pagos[i];
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("idcustomer", idCliente);
        cv.put("subtx", total);
        cv.put("subt0", 0.0);
        cv.put("subtotal", total);
        cv.put("iva", 0.0);
        // Both times fall on the given day, so a closing search for that day finds the order.
        cv.put("t_ini", fecha + " 10:00:00");
        cv.put("t_fin", fecha + " 10:05:00");
        cv.put("pvp", 1);
        cv.put("estado", 0);
        cv.put("tipo", "0000000001");
        cv.put("descunit", 0.0);
        cv.put("idsalesman", Contexto.usuario.getIdsalesman());
        cv.put("idbodega", Contexto.usuario.getIdbodega());
        cv.put("descuento", 0.0);
        cv.put("total", total);
        cv.put("formapago", 3);
        cv.put("c_lng", 0.0);
        cv.put("c_lat", 0.0);
        cv.put("nota", "");
        cv.put("llave", Utils.generaLlave(String.valueOf(id)));
        // Without enviado the order has no sincronizado value, and it counts as pending: the first
        // test shows two such orders keep the closing button disabled until they are synced.
        if (enviado) cv.put("sincronizado", 1);
        DataAccessObject.setDatos("pedido", cv);
        ContentValues det = new ContentValues();
        // One detail line at quantity 1 and price equal to the total, so the detail and the header
        // agree.
        det.put("id", DataAccessObject.ObtenerSecuencia("pedidodet"));
        det.put("idpedido", id);
        det.put("linea", 1);
        det.put("iditem", "1002");
        det.put("iditemprom", "1002");
        det.put("precio", total);
        det.put("iva", 1);
        det.put("cantidad", 1.0);
        det.put("subtotal", total);
        det.put("preciobase", total);
        det.put("lprom", false);
        DataAccessObject.setDatos("pedidodet", det);
        // One PAGOPEDIDOS row per triple, dated with the order's day, which is what the closing
        // lists.
        for (int i = 0; i < pagos.length; i += 3) {
            ContentValues pago = new ContentValues();
            pago.put("idpedido", id);
            pago.put("idformapago", (Integer) pagos[i]);
            pago.put("monto", (Double) pagos[i + 2]);
            pago.put("nombreformapago", (String) pagos[i + 1]);
            pago.put("idbank", "0");
            pago.put("numerodocumento", "");
            pago.put("numerocuenta", "");
            pago.put("fecha", fecha);
            DataAccessObject.setDatos("PAGOPEDIDOS", pago);
        }
        return id;
    }

    /** Two orders pending and nothing else: the closing opens only once both have their answers. */
    @Test
    public void syncingPendingOrdersOpensTheClosing() throws Exception {
        // Both orders are unsent, so the pre-closing screen must sync them before it lets the
        // closing open.
        pedido(false, 101, Utils.getStrDateActual(), 1, "EFECTIVO", 12.5);
        pedido(false, 102, Utils.getStrDateActual(), 1, "EFECTIVO", 20.44);
        AppRun.menu(main, R.id.mnuCierreCaja);
        PreCierreCaja pre = (PreCierreCaja) AppRun.siguiente(main);
        Button sincronizar = (Button) pre.findViewById(R.id.btnSincronizar);
        Button cierre = (Button) pre.findViewById(R.id.btnCierreCaja);
        assertTrue(sincronizar.isEnabled());
        assertFalse(cierre.isEnabled());

        // The sync runs in the background. The test waits for the progress dialog to close before
        // it reads the server's record or the pending count.
        AppRun.pulsar(pre, R.id.btnSincronizar);
        AppRun.esperar(() -> !PreCierreCaja.progress.isShowing());

        assertEquals(2, AppRun.server.orders().size());
        assertEquals(0, DataAccessObject.getPedidosPendientes());
        assertFalse(sincronizar.isEnabled());
        assertTrue(cierre.isEnabled());
        AppRun.pulsar(pre, R.id.btnCierreCaja);
        assertTrue(AppRun.siguiente(pre) instanceof CierreCaja);
    }

    /** The closing screen, reached as its user does: drawer item, then the enabled closing button. */
    private CierreCaja abrirCierre() {
        // This only works when no order is pending, because otherwise btnCierreCaja stays
        // disabled. That is why the tests that use it save their orders with enviado true.
        AppRun.menu(main, R.id.mnuCierreCaja);
        PreCierreCaja pre = (PreCierreCaja) AppRun.siguiente(main);
        AppRun.pulsar(pre, R.id.btnCierreCaja);
        return (CierreCaja) AppRun.siguiente(pre);
    }

    /** Each listed row as "form|document|ruc|amount", read from the screen's own adapter. */
    private static List<String> filas(CierreCaja cierre) {
        // getView with a null convertView builds each row fresh from the adapter, so the list
        // needs no layout pass to be read.
        ListView lista = (ListView) cierre.findViewById(R.id.lstCierre);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            filas.add(texto(fila, R.id.txtFP) + "|" + texto(fila, R.id.txtNumDoc) + "|" + texto(fila, R.id.txtRuc) + "|" + texto(fila, R.id.txtMonto));
        }
        return filas;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void cerrarDia(CierreCaja cierre) {
        // Presses close and accepts the confirmation dialog.
        AppRun.pulsar(cierre, R.id.btnCerrar);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theDaySearchedListsItsPaymentsAndClosesOnceStoppingNewOrders() throws Exception {
        String hoy = Utils.getStrDateActual();
        // The day without dashes, such as 2024-03-05 giving 20240305, starts every expected
        // document number.
        String unido = hoy.replace("-", "");
        int pedidoJuan = pedido(true, 101, hoy, 1, "EFECTIVO", 10.0, 2, "CHEQUE", 5.5);
        int pedidoRosa = pedido(true, 102, hoy, 1, "EFECTIVO", 4.5);
        // Dated on a different day, so only this order shows when that day is searched and it is
        // absent from today's list.
        int pedidoMarzo = pedido(true, 101, "2024-03-05", 1, "EFECTIVO", 99.0);
        CierreCaja cierre = abrirCierre();

        // a day below 10 in a month below 10, picked on the date picker
        AppRun.pulsar(cierre, R.id.btnFecha);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2024-03-05", ((EditText) cierre.findViewById(R.id.txtFecha)).getText().toString());
        AppRun.pulsar(cierre, R.id.btnBuscar);
        // A document number is the date digits, then the order id, then 5. An order with id 3 on
        // 2024-03-05 reads 2024030535.
        assertEquals(Arrays.asList("EFECTIVO|20240305" + pedidoMarzo + "5|1710000001001|99.0"), filas(cierre));

        AppRun.escribir(cierre, R.id.txtFecha, hoy);
        AppRun.pulsar(cierre, R.id.btnBuscar);
        // Rows come grouped by form: both cash payments come before Juan's cheque, although the
        // cheque was saved with his order ahead of Rosa's.
        assertEquals(Arrays.asList(
                "EFECTIVO|" + unido + pedidoJuan + "5|1710000001001|10.0",
                "EFECTIVO|" + unido + pedidoRosa + "5|1710000002001|4.5",
                "CHEQUE|" + unido + pedidoJuan + "5|1710000001001|5.5"), filas(cierre));
        // The summary adds the amounts per form: cash is 10.0 + 4.5 = 14.5, and cheque is 5.5.
        assertEquals("EFECTIVO", cierre.cierreCajasResumen.get(0).getNombreFormaPago());
        assertEquals(14.5, cierre.cierreCajasResumen.get(0).getMonto(), 0.001);
        assertEquals("CHEQUE", cierre.cierreCajasResumen.get(1).getNombreFormaPago());
        assertEquals(5.5, cierre.cierreCajasResumen.get(1).getMonto(), 0.001);

        // The first close writes one closing row numbered with the date digits and 5. A second
        // close only warns with the date and adds no row.
        cerrarDia(cierre);
        assertEquals(1, DataAccessObject.getCierreDia(hoy, 5).size());
        assertEquals(unido + "5", DataAccessObject.getCierreDia(hoy, 5).get(0).getNumDoc());
        cerrarDia(cierre);
        assertTrue(AppRun.ultimoAviso().startsWith("Ya se realizo el cierre con fecha " + hoy));
        assertEquals(1, DataAccessObject.getCierreDia(hoy, 5).size());

        AppRun.menu(main, R.id.mnuhacerpedidos);
        SelectClientActivity clientes = (SelectClientActivity) AppRun.siguiente(main);
        AutoCompleteTextView cedula = (AutoCompleteTextView) clientes.findViewById(R.id.txtCedula);
        // The customer is chosen the way a tapped suggestion would: the "RUC ~~ NAME" text is set,
        // and then the item-click listener is called directly.
        cedula.setText("1710000001001 ~~ JUAN PEREZ");
        cedula.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Earlier starts are cleared, so a null next activity below can only mean that the order
        // screen was refused.
        shadowOf(clientes).clearNextStartedActivities();
        AppRun.pulsar(clientes, R.id.btnCrearPedido);
        assertEquals("No se puede realizar pedido se ha realizado cierre de caja", AppRun.ultimoAviso());
        assertNull(shadowOf(clientes).getNextStartedActivity());
    }

    @Test
    public void aLaterDayCannotBeClosed() throws Exception {
        CierreCaja cierre = abrirCierre();
        // Calendar.add carries into the next month or year, so "tomorrow" is valid on any date.
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DAY_OF_MONTH, 1);
        AppRun.escribir(cierre, R.id.txtFecha, Utils.getStrDate(manana.getTime()));

        AppRun.pulsar(cierre, R.id.btnCerrar);

        assertEquals("No se puede cerrar una fecha posterior", AppRun.ultimoAviso());
        // The refusal writes no closing row for that date.
        assertEquals(0, DataAccessObject.getCierreDia(Utils.getStrDate(manana.getTime()), 5).size());
    }

    @Test
    public void theClosedDayPrintsItsNumberPaymentsAndTotalsByForm() throws Exception {
        String hoy = Utils.getStrDateActual();
        int pedidoJuan = pedido(true, 101, hoy, 1, "EFECTIVO", 10.0, 2, "CHEQUE", 5.5);
        pedido(true, 102, hoy, 1, "EFECTIVO", 4.5);
        // The paper is taken before anything prints; the test then polls its text.
        AppRun.Papel papel = AppRun.impresora();
        CierreCaja cierre = abrirCierre();
        cerrarDia(cierre);
        String numero = DataAccessObject.getCierreDia(hoy, 5).get(0).getNumDoc();

        // The closing is printed: the press, the confirmation and the printer choice, followed by
        // a wait for the summary header because printing finishes later.
        AppRun.pulsar(cierre, R.id.btnImprimir);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.elegirImpresora(cierre);
        AppRun.esperar(() -> papel.texto().contains("RESUMEN DE LA FECHA"));

        String impreso = papel.texto();
        assertTrue(impreso, impreso.contains("CIERRE DIARIO\n"));
        assertTrue(impreso, impreso.contains("Nro Cierre:" + numero + "\n"));
        assertTrue(impreso, impreso.contains("FECHA CIERRE:" + hoy + "\n"));
        // The detail line is padded as form to 19, document number to at least 5, RUC to 15 and
        // amount to 10 columns, with two decimals.
        assertTrue(impreso, impreso.contains(String.format("%-19s%5s%15s%10s", "EFECTIVO", "|" + hoy.replace("-", "") + pedidoJuan + "5|", "1710000001001|", "10.00\n")));
        // The grand total is 10.00 + 5.50 + 4.50 = 20.00.
        assertTrue(impreso, impreso.contains(String.format("%-37s%12s", "TOTAL:", "20.00\n")));
        // The per-form summary lines: cash 10.00 + 4.50 = 14.50, and cheque 5.50.
        assertTrue(impreso, impreso.contains(String.format("%-30s%-2s%2s%15s", "EFECTIVO", "| ", "  ", "14.50\n")));
        assertTrue(impreso, impreso.contains(String.format("%-30s%-2s%2s%15s", "CHEQUE", "| ", "  ", "5.50\n")));
    }
}
