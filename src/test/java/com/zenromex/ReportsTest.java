/*
 * Drives the report, price-list and supervision screens end to end under Robolectric, against the
 * app's database and the company server that AppRun runs and that records what it receives. Each
 * test seeds its own orders and visits with pedido and visita, which write the same rows the entry
 * screens save. It then opens a screen through the drawer, sets a date or filters, presses search,
 * and reads rows built straight from the list adapter. setUp logs in and downloads before every
 * test, so customers, items, stock and promotions exist. tearDown stops the run, so no data
 * carries over into the next test.
 */
package com.zenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Item;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Reports (orders, visits, promotions), the price lists and the supervision screen, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * The main screen returned by the login; setUp reassigns it before every test, and each test
     * opens its screen from this drawer.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Order matters here: the run must be started before the login, and the download must
        // follow the login, because it fills the items, customers and promotions that the reports
        // and the stock lookups below read.
        AppRun.iniciar();
        main = AppRun.ingresar("5", "atorres", "1234");
        AppRun.descargar(main);
    }

    @After
    public void tearDown() {
        // Pairs with iniciar in setUp, so every test starts from a fresh run.
        AppRun.detener();
    }

    @Test
    public void ordersReportListsADateResendsOpensAndDeletes() throws Exception {
        // Two orders fall on the searched day and one on another day, so the date filter must drop
        // exactly one row; the ids of the first two are kept for the send and delete checks.
        int conAgua = pedido(101, "2024-03-07 09:15:00", "1001", 24, 0.35, 3, "EFECTIVO");
        int conPapas = pedido(102, "2024-03-07 11:40:00", "1003", 5, 1.00, 3, "EFECTIVO");
        pedido(103, "2024-03-17 10:00:00", "1004", 2, 0.70, 3, "EFECTIVO");
        AppRun.menu(main, R.id.mnuListaPedidos);
        Activity reporte = AppRun.siguiente(main);

        // The month argument is 0-based, as DatePicker expects, so 2 shows up as 03 in the date
        // text.
        elegirFecha(reporte, 2024, 2, 7);
        assertEquals("2024-03-07", AppRun.texto(reporte, R.id.txtFecha));
        AppRun.pulsar(reporte, R.id.btnBuscar);
        ListView lista = (ListView) reporte.findViewById(R.id.listPedidos);
        assertEquals(2, lista.getAdapter().getCount());
        // 24 x 0.35 + 12% IVA = 9.408; 5 x 1.00 + 12% = 5.60
        assertEquals("Total: $ 15.01", AppRun.texto(reporte, R.id.txtTotal));
        // Row 0 is the first order; the name shown comes from downloaded customer 101.
        assertEquals("JUAN PEREZ", texto(fila(lista, 0), R.id.txtCliente));

        // The sync button sends only this row's order. The send finishes asynchronously, so
        // esperar polls until the server holds the order and exactly one local order carries
        // sincronizado=1.
        fila(lista, 0).findViewById(R.id.btnSincronizar).performClick();
        AppRun.esperar(() -> !AppRun.server.orders().isEmpty() && DataAccessObject.getPedidosAll(" where sincronizado=1").size() == 1);
        Map<String, String> enviado = AppRun.server.orders().get(0).head;
        // The order head sent uses the local sequence id and the customer id written by pedido.
        assertEquals(String.valueOf(conAgua), enviado.get("ID"));
        assertEquals("101", enviado.get("IDCUSTOMER"));

        // Searching again rebuilds the adapter, so the new row reflects the synced state: Ver is
        // shown and Borrar is hidden.
        AppRun.pulsar(reporte, R.id.btnBuscar);
        View sincronizado = fila(lista, 0);
        assertEquals(View.VISIBLE, sincronizado.findViewById(R.id.btnVer).getVisibility());
        assertEquals(View.GONE, sincronizado.findViewById(R.id.btnBorrar).getVisibility());
        sincronizado.findViewById(R.id.btnVer).performClick();
        // Ver stores the order's id in Contexto before it opens the order screen. That screen is
        // read-only, so btnAgregar is disabled and the detail lists the single line.
        assertEquals(1, Contexto.idPedidosoloLectura);
        Activity pedido = AppRun.siguiente(reporte);
        assertTrue(pedido instanceof PedidosActivity);
        assertFalse(pedido.findViewById(R.id.btnAgregar).isEnabled());
        assertEquals(1, ((ListView) pedido.findViewById(R.id.lstDetalle)).getAdapter().getCount());

        // The stock is read before the delete, so the check below measures only the units given
        // back, whatever the download set.
        Item antes = DataAccessObject.getItems("where id='1003'").get(0);
        // Row 1 is the unsynced order of 5 units of item 1003. Deleting asks for confirmation, and
        // the positive answer removes it from the list and from the table.
        fila(lista, 1).findViewById(R.id.btnBorrar).performClick();
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(DataAccessObject.getPedidosAll(" where id=" + conPapas).isEmpty());
        Item despues = DataAccessObject.getItems("where id='1003'").get(0);
        // pedido took the 5 units with ActualizarStock, so deleting the order returns them to both
        // stock and stk01; the 0.001 delta absorbs double rounding.
        assertEquals(antes.getStock() + 5, despues.getStock(), 0.001);
        assertEquals(antes.getStk01() + 5, despues.getStk01(), 0.001);
    }

    @Test
    public void visitsReportListsADateAndCountsThem() throws Exception {
        // Two visits fall on the searched day with different visit types, and a third falls on the
        // next day, outside the filter.
        visita(101, 1, "2024-03-07 09:05:00");
        visita(102, 2, "2024-03-07 10:20:00");
        visita(103, 1, "2024-03-08 08:00:00");
        AppRun.menu(main, R.id.mnuListaVisitas);
        Activity reporte = AppRun.siguiente(main);

        elegirFecha(reporte, 2024, 2, 7);
        AppRun.pulsar(reporte, R.id.btnBuscar);
        ListView lista = (ListView) reporte.findViewById(R.id.listVisitas);
        assertEquals(2, lista.getAdapter().getCount());
        // The label is compared exactly, including its two spaces.
        assertEquals("Total Visitas:  2", AppRun.texto(reporte, R.id.txtTotal));
        // Row 1 is the later visit. Only the time part of FECHA is shown, and the type text comes
        // from the downloaded visit types for type 2.
        View fila = fila(lista, 1);
        assertEquals("10:20:00", texto(fila, R.id.txtHora));
        assertEquals("ROSA GUAMAN", texto(fila, R.id.txtNombre));
        assertEquals("LOCAL CERRADO", texto(fila, R.id.txtTipoVisita));
    }

    @Test
    public void promotionsListedAndOneOpenedShowsItsItemsAndActions() throws Exception {
        // Only downloaded data is used here: no date is chosen, and the single promotion is
        // listed.
        AppRun.menu(main, R.id.mnuListaPromociones);
        Activity reporte = AppRun.siguiente(main);
        AppRun.pulsar(reporte, R.id.btnBuscar);
        ListView lista = (ListView) reporte.findViewById(R.id.listPromociones);
        assertEquals(1, lista.getAdapter().getCount());
        View fila = fila(lista, 0);
        assertEquals("AGUA 12 + 1", texto(fila, R.id.txtNombre));

        // Ver opens the detail screen. It lists the promotion's item with its part number, and one
        // action whose base and quantity are read from the downloaded promotion.
        fila.findViewById(R.id.btnVer).performClick();
        Activity detalle = AppRun.siguiente(reporte);
        assertTrue(detalle instanceof ReporteDetallePromociones);
        ListView items = (ListView) detalle.findViewById(R.id.listPromocionDetalle);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("1001", texto(fila(items, 0), R.id.txtIdItem));
        assertEquals("AG500", texto(fila(items, 0), R.id.txtPartNumber));
        ListView acciones = (ListView) detalle.findViewById(R.id.listPromocionAccion);
        assertEquals(1, acciones.getAdapter().getCount());
        View accion = fila(acciones, 0);
        assertEquals("12", texto(accion, R.id.txtBase));
        assertEquals("1", texto(accion, R.id.txtCantidad));
        assertEquals("AGUA SIN GAS 500ML", texto(accion, R.id.txtNombre));
    }

    @Test
    public void priceListsFilterByBrandAndGroupWithAndWithoutIvaAndWithMargins() throws Exception {
        // Filtering by brand and group together leaves two items.
        AppRun.menu(main, R.id.mnuListaPrecios);
        Activity precios = AppRun.siguiente(main);
        AppRun.elegir((Spinner) precios.findViewById(R.id.cboMarca), "COSTA SNACK");
        AppRun.elegir((Spinner) precios.findViewById(R.id.cboGrupo), "SNACKS");
        AppRun.pulsar(precios, R.id.btnBuscar);
        ListView lista = (ListView) precios.findViewById(R.id.lstItems);
        assertEquals(2, lista.getAdapter().getCount());
        View papas = fila(lista, 0);
        assertEquals("PAPAS FRITAS 150G", texto(papas, R.id.txtNombreProducto));
        // With IVA off, the raw price is shown as 1.1, without padding to two decimals.
        assertEquals("1.1", texto(papas, R.id.txtPriceA));
        assertEquals("Cant. UND 10 y 0 unidad", texto(papas, R.id.txtBultos));

        ((CheckBox) precios.findViewById(R.id.chkIva)).setChecked(true);
        // After the IVA box is checked, the search must run again for the new prices. 1.1 x 1.12
        // gives 1.232.
        AppRun.pulsar(precios, R.id.btnBuscar);
        assertEquals("1.232", texto(fila(lista, 0), R.id.txtPriceA));
        // MANI SALADO carries no IVA
        assertEquals("0.75", texto(fila(lista, 1), R.id.txtPriceA));

        // The margin list is a separate drawer entry and is filtered by brand only; it still
        // yields the same two items.
        AppRun.menu(main, R.id.mnuListaPreciosUtilidad);
        Activity margenes = AppRun.siguiente(main);
        AppRun.elegir((Spinner) margenes.findViewById(R.id.cboMarca), "COSTA SNACK");
        AppRun.pulsar(margenes, R.id.btnBuscar);
        ListView conMargen = (ListView) margenes.findViewById(R.id.lstItems);
        assertEquals(2, conMargen.getAdapter().getCount());
        // price C with IVA (1.12) plus 8% and 5%; price D with IVA plus 3%
        View fila = fila(conMargen, 0);
        // The results are rounded to three decimals with trailing zeros dropped. For example, 1.12
        // x 1.08 = 1.2096 shows as 1.21, 1.12 x 1.05 = 1.176, and D with IVA x 1.03 = 1.09592
        // shows as 1.096.
        assertEquals("1.21", texto(fila, R.id.txtPriceA));
        assertEquals("1.176", texto(fila, R.id.txtPriceB));
        assertEquals("1.096", texto(fila, R.id.txtPriceC));
        assertEquals("0.7", texto(fila(conMargen, 1), R.id.txtPriceA));
    }

    @Test
    public void supervisionShowsTheDaysSummary() throws Exception {
        // hoy is the current date-time, so these rows count as today's. The order and the visit
        // dated on another day must stay out of the day's totals.
        String hoy = Utils.getStrDateTimeActual();
        pedido(101, hoy, "1001", 24, 0.35, 3, "EFECTIVO");
        pedido(102, hoy, "1003", 5, 1.00, 2, "CHEQUE");
        pedido(103, "2024-03-07 10:00:00", "1004", 2, 0.70, 3, "EFECTIVO");
        visita(101, 1, hoy);
        visita(102, 1, "2024-03-07 10:20:00");
        // A collection row is written directly, so it counts as the one pending collection; its
        // FECHA holds only the date part.
        ContentValues cobro = new ContentValues();
        cobro.put("ID", 1);
        cobro.put("IDTIPOPAGO", 1);
        cobro.put("MONTO", 50.0);
        cobro.put("FECHA", hoy.substring(0, 10));
        cobro.put("IDCLIENTE", 101);
        cobro.put("IDVENDEDOR", Contexto.usuario.getIdsalesman());
        DataAccessObject.setDatos("RECAUDACION", cobro);

        AppRun.menu(main, R.id.mnusupervision);
        Activity supervision = AppRun.siguiente(main);
        // The header joins the logged-in salesman's name with today's date.
        assertEquals("Vendedor: ANA TORRES  Fecha: " + hoy.substring(0, 10), AppRun.texto(supervision, R.id.txtVendedor));
        // The pending count covers all three unsynced orders, the old-dated one included, while
        // the sales below sum only today's.
        assertEquals("Pendientes de envío: Pedidos: 3  Cobros: 1", AppRun.texto(supervision, R.id.txtPendientes));
        // EFECTIVO is 24 x 0.35 x 1.12 = 9.408, shown as 9.41. CHEQUE is 5.60. The total is
        // formatted from 15.008 as 15.01, and the other day's order is excluded.
        assertEquals("Ventas del día por forma de pago:\nCHEQUE: 5.60\nEFECTIVO: 9.41\nTotal: 15.01",
                AppRun.texto(supervision, R.id.txtVentas));
        assertEquals("Visitas del día: 1", AppRun.texto(supervision, R.id.txtVisitas));
    }

    /** An order as PedidosActivity.Grabar stores it: header, one line, its payment, the stock taken. */
    private static int pedido(int cliente, String tIni, String item, double cantidad, double precio, int idForma, String forma) {
        // The id comes from the same sequence the app uses, so sync and delete find the order by
        // it. With 24 x 0.35 the subtotal is 8.40, iva is 1.008 and total is 9.408.
        int id = DataAccessObject.ObtenerSecuencia("pedido");
        double subtotal = cantidad * precio, iva = subtotal * 0.12;
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("idcustomer", cliente);
        cv.put("subtx", subtotal);
        cv.put("subt0", 0.0);
        cv.put("subtotal", subtotal);
        cv.put("iva", iva);
        cv.put("t_ini", tIni);
        // Start and end time are the same; the reports filter by the date in t_ini.
        cv.put("t_fin", tIni);
        cv.put("pvp", 1);
        cv.put("estado", 0);
        cv.put("tipo", "0000000001");
        cv.put("descunit", 0.0);
        cv.put("idsalesman", Contexto.usuario.getIdsalesman());
        cv.put("idbodega", Contexto.usuario.getIdbodega());
        cv.put("descuento", 0.0);
        cv.put("total", subtotal + iva);
        // Every header carries formapago 3, so the CHEQUE and EFECTIVO split expected by the
        // supervision test can only come from the payment rows below.
        cv.put("formapago", 3);
        cv.put("c_lng", 0.0);
        cv.put("c_lat", 0.0);
        cv.put("nota", "");
        // The key is derived from the order id with Utils.generaLlave.
        cv.put("llave", Utils.generaLlave(String.valueOf(id)));
        DataAccessObject.setDatos("pedido", cv);
        ContentValues linea = new ContentValues();
        // The detail line has its own sequence; a single line numbered 1, with cantidad and
        // unidades equal.
        linea.put("id", DataAccessObject.ObtenerSecuencia("pedidodet"));
        linea.put("idpedido", id);
        linea.put("linea", 1);
        linea.put("iditem", item);
        linea.put("iditemprom", item);
        linea.put("precio", precio);
        linea.put("iva", 1);
        linea.put("cantidad", cantidad);
        linea.put("unidades", cantidad);
        linea.put("subtotal", subtotal);
        linea.put("preciobase", precio);
        DataAccessObject.setDatos("pedidodet", linea);
        ContentValues pago = new ContentValues();
        pago.put("idpedido", id);
        pago.put("idformapago", idForma);
        pago.put("monto", subtotal + iva);
        pago.put("nombreformapago", forma);
        pago.put("idbank", 0);
        pago.put("numerodocumento", "EFECTIVO");
        pago.put("numerocuenta", "EFECTIVO");
        // Only the first 10 characters of tIni are kept, so tIni must be a full date-time or at
        // least a 10-character date.
        pago.put("fecha", tIni.substring(0, 10));
        DataAccessObject.setDatos("PAGOPEDIDOS", pago);
        // The ordered quantity is taken from stock here, which is what the delete in the orders
        // test is expected to give back.
        DataAccessObject.ActualizarStock(item, "-", cantidad, -1);
        return id;
    }

    /** A visit note as RegistroActividad.Grabar stores it. */
    private static void visita(int cliente, int tipo, String fecha) {
        // ID and llave both come from the NOTAVISITA sequence value.
        int secuencia = DataAccessObject.ObtenerSecuencia("NOTAVISITA");
        ContentValues cv = new ContentValues();
        cv.put("IDSALESMAN", Contexto.usuario.getIdsalesman());
        cv.put("IDCUSTOMER", cliente);
        cv.put("IDTIPOVISITA", tipo);
        cv.put("NOTA", "visita");
        // FECHA holds the full date-time; the visits report shows its time part and filters by its
        // date.
        cv.put("FECHA", fecha);
        cv.put("ID", secuencia);
        cv.put("C_LAT", 0.0);
        cv.put("C_LNG", 0.0);
        cv.put("llave", Utils.generaLlave(String.valueOf(secuencia)));
        DataAccessObject.setDatos("NOTAVISITA", cv);
    }

    /** The report's calendar button, the date chosen in the picker, accepted. Month 0-based. */
    private static void elegirFecha(Activity reporte, int anio, int mes, int dia) {
        // The calendar button opens a DatePickerDialog, which ultimoDialogo must return. The
        // positive answer then fires its listener, which writes txtFecha.
        AppRun.pulsar(reporte, R.id.btnFecha);
        ((DatePickerDialog) AppRun.ultimoDialogo()).updateDate(anio, mes, dia);
        AppRun.contestar(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * This builds a fresh row with no view to recycle, so it reflects the adapter's data at the
     * moment of the call. The click listeners that getView sets still fire on it, though it is not
     * attached to the list.
     */
    private static View fila(ListView lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    /**
     * The id must name a TextView inside v; otherwise the cast or the call fails.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
