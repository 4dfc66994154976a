/*
 * Drives debt collection as a salesman. A customer is picked on the customer screen, debts are
 * ticked on Activity_Deudas, payment lines are added in the payments dialog, and the collection is
 * saved and, where the user has a printer, printed. The outcome is read straight from the app's
 * SQLite file by filas and from what the server and the printer received. The helpers must run in
 * order: entrar (or a test's own login) sets sc, cliente picks the customer on it, deudas opens
 * and ticks, and then pago or cobrarEfectivo pay. Other tests cover refused amounts, voiding an
 * unsent collection, and the collections report with its grouping, printing, resending and
 * paid-invoice view.
 */
package com.zenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenromex.utils.Contexto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    /**
     * The customer screen shared by the helpers; cliente and deudas read it, so it must be set
     * first.
     */
    private SelectClientActivity sc;

    @Before
    public void setUp() throws Exception {
        // Only the run starts here, because one test logs in as a different user.
        AppRun.iniciar();
    }

    @After
    public void tearDown() {
        AppRun.detener();
    }

    /** Logged in and downloaded, the customer screen opened from the drawer. */
    private MainActivity entrar() throws Exception {
        MainActivity main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
        AppRun.menu(main, R.id.mnuhacerpedidos);
        sc = (SelectClientActivity) AppRun.siguiente(main);
        return main;
    }

    /** The customer picked on the customer screen: its RUC typed, its suggestion tapped. */
    private void cliente(String ruc) throws Exception {
        // Types the RUC and taps its suggestion, which makes this the customer that Recaudar
        // collects from.
        AppRun.sugerencia((AutoCompleteTextView) sc.findViewById(R.id.txtCedula), ruc);
    }

    /** The collection screen from the customer screen's Recaudar, the debts in rows ticked. */
    private Activity_Deudas deudas(int... marcadas) {
        // populateItems lays the list out so getChildAt returns rows. The indexes are the
        // positions of the laid-out rows, and each one is ticked by clicking its check box.
        AppRun.pulsar(sc, R.id.btnRecaudar);
        Activity_Deudas d = (Activity_Deudas) AppRun.siguiente(sc);
        ListView lista = (ListView) d.findViewById(R.id.listDeudas);
        shadowOf(lista).populateItems();
        for (int fila : marcadas) lista.getChildAt(fila).findViewById(R.id.check).performClick();
        return d;
    }

    /** One payment line added in the payments dialog: form, bank/code/card, document number, amount. */
    private static void pago(AlertDialog dialogo, String forma, String opcion, String numero, String monto) {
        // elegir picks a spinner item by its text. The second spinner is set only for forms that
        // need a bank, a retention code or a card.
        AppRun.elegir((Spinner) dialogo.findViewById(R.id.cboFP), forma);
        if (opcion != null) AppRun.elegir((Spinner) dialogo.findViewById(R.id.cboTarjetas), opcion);
        ((EditText) dialogo.findViewById(R.id.txtNumero)).setText(numero);
        ((EditText) dialogo.findViewById(R.id.txtMonto)).setText(monto);
        // Running the main looper lets the dialog's posted updates, such as the remaining amount
        // or a warning, land before the next check.
        dialogo.findViewById(R.id.btnAgregar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ticked debts paid in cash and saved, confirmed. */
    private void cobrarEfectivo(Activity_Deudas d, String monto) {
        // Pays the ticked debts in cash, accepts the dialog, saves and confirms. When printing is
        // on, the print question that follows is left for the caller to answer.
        AppRun.pulsar(d, R.id.btnPedidos);
        pago(AppRun.ultimoDialogo(), "EFECTIVO", null, "", monto);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.pulsar(d, R.id.btnGrabar);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
    }

    private static List<String> filas(String sql) {
        // A separate read-only connection to the "zenromex" database file. Each row becomes its
        // columns joined by "|". A NULL column comes back from getString as null and is appended
        // as the text "null".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("zenromex").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> filas = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder fila = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) fila.append(i == 0 ? "" : "|").append(c.getString(i));
            filas.add(fila.toString());
        }
        // The cursor and the connection close after every query, so repeated calls leave no open
        // handles.
        c.close();
        db.close();
        return filas;
    }

    @Test
    public void collectsAndPrintsTheReceipt() throws Exception {
        AppRun.Papel papel = AppRun.impresora();
        // A GPS fix is fed in before login, so the visit note and the position sent carry -0.22,
        // -78.512.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-0.22);
        fix.setLongitude(-78.512);
        fix.setTime(System.currentTimeMillis());
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(fix);
        entrar();
        // Printing on: user 5's row (LPRINT 1) and the settings' "imprimir" box.
        Contexto.parametro.setImprimir(1);
        cliente("1710000002001");
        Activity_Deudas d = deudas(0);
        // The first debt row of customer 102 totals 200.00.
        assertEquals("200.00", AppRun.texto(d, R.id.txtTotal));

        AppRun.pulsar(d, R.id.btnPedidos);
        AlertDialog pagos = AppRun.ultimoDialogo();
        // Four lines make 50 + 30 + 10 + 10 = 100 in cash, cheque, retention and credit card.
        pago(pagos, "EFECTIVO", null, "", "50");
        pago(pagos, "CHEQUE", "BANCO LITORAL", "000123", "30");
        pago(pagos, "RETENCION FUENTE", "312 TRANSFERENCIA DE BIENES 1%", "001-001-55", "10");
        pago(pagos, "TARJETA CREDITO", "VISA", "4111", "10");
        assertEquals("0.00", ((TextView) pagos.findViewById(R.id.txtPorPagar)).getText().toString());
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.pulsar(d, R.id.btnGrabar);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Desea Imprimir el recibo", shadowOf(AppRun.ultimoDialogo()).getMessage().toString());
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.elegirImpresora(d);
        AppRun.esperar(() -> papel.texto().contains("Firma Cliente"));
        AppRun.esperar(() -> AppRun.server.positions().size() == 1);

        // One recaudacion row per line, in the order added: form id, amount, bank, reference and
        // group.
        assertEquals(Arrays.asList("1|50|1||1", "2|30|2|000123|1", "5|10|2|001-001-55|1", "7|10|1|4111|1"),
                filas("select idtipopago, monto, idbanco, referencia, idgrupo from recaudacion where idcliente=102 and void=0 order by id"));
        // Each line also writes an item against invoice 1202, instalment 2, for its own amount.
        assertEquals(Arrays.asList("1202|2|1|50", "1202|2|1|30", "1202|2|1|10", "1202|2|1|10"),
                filas("select idfac, idcuota, cuota, monto from itemrecaudacion order by id"));
        // Instalment 2 is paid off while instalment 3 still owes 100.
        assertEquals(Arrays.asList("2|0", "3|100"), filas("select idcuota, saldo from cxc where idcustomer=102 order by idcuota"));
        // Saving also records a visit note of type -2 for the customer at the fed-in coordinates,
        // and sends one position tagged as a collection.
        assertEquals(Arrays.asList("-2|102|-0.22|-78.512"), filas("select idtipovisita, idcustomer, c_lat, c_lng from notavisita"));
        assertEquals("Recaudación", AppRun.server.positions().get(0).get("extraInfo1"));
        assertEquals("-0.22", AppRun.server.positions().get(0).get("latitude"));
        String recibo = papel.texto();
        assertTrue(recibo, recibo.contains("-----COMPROBANTE DE PAGO-----\n"));
        assertTrue(recibo, recibo.contains("NOMBRE:ROSA GUAMAN\n"));
        // The receipt shows the cheque line as name, document and amount in fixed columns.
        assertTrue(recibo, recibo.contains("CHEQUE            000123         30.0\n"));
        assertTrue(recibo, recibo.contains("TOTAL PAGADO:                  100.00\n"));
    }

    @Test
    public void everyPaymentLinePaysTheTickedDebtAndADeclinedReceiptIsNotSavedAgain() throws Exception {
        entrar();
        Contexto.parametro.setImprimir(1);
        cliente("1710000002001");
        // The debt due later ticked; its second line is the balance the first one leaves.
        Activity_Deudas d = deudas(1);
        AppRun.pulsar(d, R.id.btnPedidos);
        AlertDialog pagos = AppRun.ultimoDialogo();
        // 99.71 + 0.29 = 100.00 covers the ticked debt exactly.
        pago(pagos, "EFECTIVO", null, "", "99.71");
        pago(pagos, "CHEQUE", "BANCO LITORAL", "000123", "0.29");
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.pulsar(d, R.id.btnGrabar);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Desea Imprimir el recibo", shadowOf(AppRun.ultimoDialogo()).getMessage().toString());
        // The receipt is declined; instalment 3 is paid and instalment 2 keeps its 100.
        AppRun.contestar(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("2|100", "3|0"), filas("select idcuota, saldo from cxc where idcustomer=102 order by idcuota"));

        // The next collection saves its own line only.
        shadowOf((ListView) d.findViewById(R.id.listDeudas)).populateItems();
        ((ListView) d.findViewById(R.id.listDeudas)).getChildAt(0).findViewById(R.id.check).performClick();
        // The second collection is declined too. Only three recaudacion rows exist afterwards, so
        // the first collection's lines were not written again.
        cobrarEfectivo(d, "10");
        AppRun.contestar(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("99.71", "0.29", "10"), filas("select monto from recaudacion order by id"));
    }

    @Test
    public void userWithoutPrinterIsNotOfferedPrinting() throws Exception {
        // lparedes (user 6) has no printer (LPRINT 0), though the settings ask for receipts.
        MainActivity main = AppRun.ingresar("6", "lparedes", "clave6");
        AppRun.descargar(main);
        Contexto.parametro.setImprimir(1);
        AppRun.menu(main, R.id.mnuhacerpedidos);
        sc = (SelectClientActivity) AppRun.siguiente(main);
        cliente("1710000005001");
        // 75.50 pays the only debt of customer 105 off.
        cobrarEfectivo(deudas(0), "75.50");
        // With no printer the save ends on the success message instead of the print question.
        assertEquals("Registro Correcto", AppRun.ultimoAviso());
        assertEquals(Arrays.asList("5|0"), filas("select idcuota, saldo from cxc"));

        AppRun.menu(main, R.id.mnuListaCobros);
        ReporteCobros r = (ReporteCobros) AppRun.siguiente(main);
        AppRun.pulsar(r, R.id.btnBuscar);
        // Earlier starts are cleared, so the null below shows that the report's print button
        // opened nothing.
        shadowOf(r).clearNextStartedActivities();
        AppRun.pulsar(r, R.id.btnImprimir);
        assertEquals(null, shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void emptyOrOverLargeAmountRefused() throws Exception {
        entrar();
        cliente("1710000002001");
        // With no debt ticked and no payment, saving is refused.
        Activity_Deudas d = deudas();
        AppRun.pulsar(d, R.id.btnGrabar);
        assertEquals("No ha seleccionado cuota a cancelar o no ha ingresado el monto", AppRun.ultimoAviso());

        ((ListView) d.findViewById(R.id.listDeudas)).getChildAt(0).findViewById(R.id.check).performClick();
        AppRun.pulsar(d, R.id.btnPedidos);
        AlertDialog pagos = AppRun.ultimoDialogo();
        // An empty amount is refused, and so is 250, which is more than the ticked debt.
        pago(pagos, "EFECTIVO", null, "", "");
        assertEquals("Complete los datos", AppRun.ultimoAviso());
        pago(pagos, "EFECTIVO", null, "", "250");
        assertEquals("El valor supera el monto seleccionado a pagar y/o monto total de la deuda", AppRun.ultimoAviso());
    }

    @Test
    public void voidsUnsentCollection() throws Exception {
        entrar();
        cliente("1710000002001");
        Activity_Deudas d = deudas(0);
        AppRun.pulsar(d, R.id.btnPedidos);
        // 60 in cash plus 40 by cheque pays instalment 2 off.
        pago(AppRun.ultimoDialogo(), "EFECTIVO", null, "", "60");
        pago(AppRun.ultimoDialogo(), "CHEQUE", "BANCO ANDES", "555", "40");
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.pulsar(d, R.id.btnGrabar);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("2|0"), filas("select idcuota, saldo from cxc where idcuota=2"));

        // The customer screen's Cobros: its second tab is the voiding screen.
        AppRun.pulsar(sc, R.id.btnCobros);
        DeudasTabHostActivity tabs = (DeudasTabHostActivity) AppRun.siguiente(sc);
        tabs.getTabHost().setCurrentTab(1);
        // The tab's content is an activity, so it is started from the intent in the current tab
        // spec.
        DeudasAnular anular = (DeudasAnular) AppRun.abrirCon(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
        ExpandableListView lista = (ExpandableListView) anular.findViewById(R.id.listRecaudaciones);
        // Two groups, one per payment, totalling 100.00.
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount());
        assertEquals("100.00", AppRun.texto(anular, R.id.txtTotalR));
        shadowOf(lista).populateItems();
        // The cheque row is ticked, so 40.00 is to be voided.
        lista.getChildAt(1).findViewById(R.id.checkAnular).performClick();
        assertEquals("40.00", AppRun.texto(anular, R.id.txtSumanR));
        // Scrolling binds the other collection to the ticked row's view: the sum stays.
        lista.getExpandableListAdapter().getGroupView(0, false, lista.getChildAt(1), lista);
        assertEquals("40.00", AppRun.texto(anular, R.id.txtSumanR));
        AppRun.pulsar(anular, R.id.btnEliminar);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);

        // Only the cheque is voided. Its 40 goes back onto instalment 2, and the list and total
        // drop to the cash payment.
        assertEquals(Arrays.asList("1|0", "2|1"), filas("select idtipopago, void from recaudacion order by id"));
        assertEquals(Arrays.asList("2|40"), filas("select idcuota, saldo from cxc where idcuota=2"));
        assertEquals(1, lista.getExpandableListAdapter().getGroupCount());
        assertEquals("60.00", AppRun.texto(anular, R.id.txtTotalR));
    }

    @Test
    public void reportsResendsAndPrints() throws Exception {
        AppRun.Papel papel = AppRun.impresora();
        MainActivity main = entrar();
        cliente("1710000002001");
        // Rosa pays 100 in cash, and then Juan pays 150 by cheque.
        cobrarEfectivo(deudas(0), "100");
        cliente("1710000001001");
        Activity_Deudas d = deudas(0);
        AppRun.pulsar(d, R.id.btnPedidos);
        pago(AppRun.ultimoDialogo(), "CHEQUE", "BANCO ANDES", "777", "150");
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        AppRun.pulsar(d, R.id.btnGrabar);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);

        AppRun.menu(main, R.id.mnuListaCobros);
        ReporteCobros r = (ReporteCobros) AppRun.siguiente(main);
        ListView lista = (ListView) r.findViewById(R.id.listCobros);
        // Grouped by payment form, today.
        ((RadioButton) r.findViewById(R.id.rbGFP)).setChecked(true);
        AppRun.pulsar(r, R.id.btnBuscar);
        assertEquals(Arrays.asList("EFECTIVO 100.00", "CHEQUE 150.00"), filasDe(lista, R.id.txtFormaPago));
        assertEquals("Total: $ 250.00", AppRun.texto(r, R.id.txtTotal));

        // By customer, from the 1st of January (picked in the calendar) to today.
        ((RadioButton) r.findViewById(R.id.rbLC)).setChecked(true);
        // The calendar is set to 1 January of this year and confirmed with its own positive
        // button, followed by a looper run.
        AppRun.pulsar(r, R.id.btnFecha);
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        calendario.updateDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);
        calendario.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-01-01", AppRun.texto(r, R.id.txtFecha));
        AppRun.pulsar(r, R.id.btnBuscar);
        // By customer the rows are named, and both views total 250.00.
        assertEquals(Arrays.asList("ROSA GUAMAN 100.00", "JUAN PEREZ 150.00"), filasDe(lista, R.id.txtCliente));
        assertEquals("Total: $ 250.00", AppRun.texto(r, R.id.txtTotal));

        // The report prints with the customer name right-aligned in a column before its amount.
        AppRun.pulsar(r, R.id.btnImprimir);
        AppRun.elegirImpresora(r);
        AppRun.esperar(() -> papel.texto().contains("TOTAL PAGADO"));
        String reporte = papel.texto();
        assertTrue(reporte, reporte.contains("-----REPORTE DE COBROS-----\n"));
        assertTrue(reporte, reporte.contains("|     JUAN PEREZ|   150.00\n"));
        assertTrue(reporte, reporte.contains(" TOTAL PAGADO:               250.00\n"));

        // The cheque re-sent to the server.
        lista.getChildAt(1).findViewById(R.id.btnSincronizar).performClick();
        AppRun.esperar(() -> "Registro exitoso".equals(AppRun.ultimoAviso()));
        assertEquals(1, AppRun.server.collections().size());
        Map<String, String> cobro = AppRun.server.collections().get(0).head;
        Map<String, String> item = AppRun.server.collections().get(0).lines.get(0);
        assertEquals("101|150.00|777|", cobro.get("IDCUSTOMER") + "|" + cobro.get("MONTO") + "|" + cobro.get("REFERENCIA") + "|" + cobro.get("NUMEROCUENTA"));
        assertEquals("1201|150.00", item.get("IDINVOICE") + "|" + item.get("MONTO"));
        assertEquals(Arrays.asList("1|0", "2|1"), filas("select id, sincronizado from recaudacion order by id"));

        // Its paid invoice.
        lista.getChildAt(1).findViewById(R.id.btnVer).performClick();
        ReporteFacturasPagadas facturas = (ReporteFacturasPagadas) AppRun.siguiente(r);
        assertEquals(Arrays.asList("001-001-000001201 " + filas("select vence from cxc where idcuota=1").get(0)),
                filasDe((ListView) facturas.findViewById(R.id.listaFacturas), R.id.txtNumeroFactura, R.id.txtFechaV));
    }

    /** Each row of the list as its shown texts (by default the given column and txtMonto) joined by spaces. */
    private static List<String> filasDe(ListView lista, int... columnas) {
        // With a single column, txtMonto is added, so filasDe(lista, R.id.txtFormaPago) gives
        // "EFECTIVO 100.00". Two or more columns are used as given.
        if (columnas.length == 1) columnas = new int[]{columnas[0], R.id.txtMonto};
        shadowOf(lista).populateItems();
        List<String> filas = new ArrayList<>();
        // Only the rows populateItems laid out are counted.
        for (int i = 0; i < lista.getChildCount(); i++) {
            StringBuilder fila = new StringBuilder();
            for (int c : columnas) fila.append(fila.length() == 0 ? "" : " ").append(((TextView) lista.getChildAt(i).findViewById(c)).getText());
            filas.add(fila.toString());
        }
        return filas;
    }
}
